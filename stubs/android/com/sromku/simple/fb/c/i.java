// Stand-in for Simple Facebook's picture type enum (PictureAttributes.PictureType), under the
// name its callers use.
package com.sromku.simple.fb.c;

public enum i {
    SQUARE
}
