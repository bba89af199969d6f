// Stand-in for Simple Facebook's picture attributes (PictureAttributes),
// under the names its callers use: a(int) height, b(int) width, a(i) type.
package com.sromku.simple.fb.c;

public final class h {

    int height;
    int width;
    i type;

    h() {
    }

    public void a(int height) {
        this.height = height;
    }

    public void b(int width) {
        this.width = width;
    }

    public void a(i type) {
        this.type = type;
    }
}
