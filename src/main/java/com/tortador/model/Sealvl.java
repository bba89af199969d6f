/*
 * Serializable pair of int levels with getters only. No constructor or setter writes them, so they
 * hold values only when something fills fields directly, such as Java deserialization; otherwise
 * both read 0.
 */
package com.tortador.model;

import java.io.Serializable;

public class Sealvl implements Serializable{
    private int sealLvl, userLvl;

    public int getSealLvl() {
        return sealLvl;
    }

    public int getUserLvl() {
        return userLvl;
    }
}
