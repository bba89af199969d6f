// Stand-in for BoomMenu's place type enum (com.nightonke.boommenu.Types.PlaceType), under the name
// its callers use: HAM_4_1 places four ham (bar) sub-buttons in one column.
package com.nightonke.boommenu.b;

public enum f {
    HAM_4_1(4);

    final int count;

    f(int count) {
        this.count = count;
    }

    /** How many sub-buttons this placement shows. */
    public int count() {
        return count;
    }
}
