// Stand-in for BoomMenu's util (com.nightonke.boommenu.Util): the pressed colour of a colour and
// dp to pixels.
package com.nightonke.boommenu;

import android.content.res.Resources;
import android.graphics.Color;

public final class Util {

    private static final Util INSTANCE = new Util();

    private Util() {
    }

    public static Util getInstance() {
        return INSTANCE;
    }

    /** The colour darkened (HSV value x 0.9), alpha kept: the look of a pressed button. */
    public int getPressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** dp to pixels with the display's density. */
    public int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
