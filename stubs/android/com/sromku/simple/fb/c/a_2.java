// Stand-in for Simple Facebook's attributes factory (Attributes), under
// the names its callers use: b() creates picture attributes.
package com.sromku.simple.fb.c;

public final class a_2 {

    private a_2() {
    }

    public static h b() {
        return new h();
    }
}
