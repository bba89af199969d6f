package com.nightonke.boommenu.b;

/**
 * Button type, supporting
 *      CIRCLE      : the button is a circle
 *      HAM         : the button is a ham
 */

public enum b_2 {
    CIRCLE(0),
    HAM(1);

    int c;

    b_2(int i) {
        c = i;
    }
}
