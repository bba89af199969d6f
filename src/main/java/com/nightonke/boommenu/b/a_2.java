package com.nightonke.boommenu.b;

/**
 * Animation type of sub-buttons
 *      LINE                        : the sub-buttons are placed in a line
 *      PARABOLA                    : A type of animation
 *      HORIZONTAL_THROW            : A type of animation
 *      PARABOLA_2                  : A type of animation
 *      HORIZONTAL_THROW_2          : A type of animation
 */

public enum a_2 {
    LINE(0),
    PARABOLA(1),
    HORIZONTAL_THROW(2),
    PARABOLA_2(3),
    HORIZONTAL_THROW_2(4);

    int f;

    a_2(int i) {
        f = i;
    }
}
