// Stand-in for Simple Facebook's picture attributes (PictureAttributes): the picture's height,
// width and type.
package com.sromku.simple.fb.utils;

public final class PictureAttributes extends Attributes {

    int height;
    int width;
    PictureType type;

    PictureAttributes() {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(PictureType type) {
        this.type = type;
    }

    public enum PictureType {
        SQUARE
    }
}
