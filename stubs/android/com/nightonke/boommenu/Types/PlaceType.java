// Stand-in for BoomMenu's place type enum (com.nightonke.boommenu.Types.PlaceType): HAM_4_1
// places four ham (bar) sub-buttons in one column.
package com.nightonke.boommenu.Types;

public enum PlaceType {
    HAM_4_1(4);

    final int count;

    PlaceType(int count) {
        this.count = count;
    }

    /** How many sub-buttons this placement shows. */
    public int count() {
        return count;
    }
}
