/*
 * Holds one package-private int xp, which reads 0 until set.
 */
package com.tortador.model;

public class ResponseXp {
    int xp;

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }
}
