/*
 * Wrapper around a single list of PoiOrSeal. The list is null until set.
 */
package com.tortador.model;

import java.util.ArrayList;

public class PoisAndSeals {
    private ArrayList<PoiOrSeal> poisAndSeals;

    public ArrayList<PoiOrSeal> getPoisAndSeals() {
        return poisAndSeals;
    }

    public void setPoisAndSeals(ArrayList<PoiOrSeal> poisAndSeals) {
        this.poisAndSeals = poisAndSeals;
    }
}
