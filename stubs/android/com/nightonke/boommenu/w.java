// Stand-in for BoomMenu's util (com.nightonke.boommenu.Util), under the names its callers use:
// a() the instance, c(int) the pressed colour of a colour, a(float) dp to pixels.
package com.nightonke.boommenu;

import android.content.res.Resources;
import android.graphics.Color;

public final class w {

    private static final w INSTANCE = new w();

    private w() {
    }

    public static w a() {
        return INSTANCE;
    }

    /** The colour darkened (HSV value x 0.9), alpha kept: the look of a pressed button. */
    public int c(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** dp to pixels with the display's density. */
    public int a(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
