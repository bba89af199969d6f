// Stand-in for Simple Facebook's attributes (Attributes), whose factory creates picture attributes.
package com.sromku.simple.fb.utils;

public abstract class Attributes {

    Attributes() {
    }

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
