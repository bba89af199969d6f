package com.nightonke.boommenu.Types;

/**
 * Animation type of sub-buttons
 *      LINE                        : the sub-buttons are placed in a line
 *      PARABOLA                    : A type of animation
 *      HORIZONTAL_THROW            : A type of animation
 *      PARABOLA_2                  : A type of animation
 *      HORIZONTAL_THROW_2          : A type of animation
 */

public enum BoomType {
    LINE(0),
    PARABOLA(1),
    HORIZONTAL_THROW(2),
    PARABOLA_2(3),
    HORIZONTAL_THROW_2(4);

    int type;

    BoomType(int type) {
        this.type = type;
    }
}
