package com.nightonke.boommenu.Types;

/**
 * Button type, supporting
 *      CIRCLE      : the button is a circle
 *      HAM         : the button is a ham
 */

public enum ButtonType {
    CIRCLE(0),
    HAM(1);

    int type;

    ButtonType(int type) {
        this.type = type;
    }
}
