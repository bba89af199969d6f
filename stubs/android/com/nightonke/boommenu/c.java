// Stand-in for BoomMenu's builder (BoomMenuButton.Builder), under the names its callers use:
// a(Drawable[], int[][], String[]) sub-buttons (icon, {pressed colour, normal colour}, text),
// a(b_2) button type, a(a_2) boom animation type, a(f) place type, a(int, int) shadow offset in
// pixels, a(int) shadow colour, a(e) sub-button click listener, a(BoomMenuButton) applies it all.
package com.nightonke.boommenu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.nightonke.boommenu.b.a_2;
import com.nightonke.boommenu.b.b_2;
import com.nightonke.boommenu.b.f;

public final class c {

    Drawable[] drawables = new Drawable[0];
    int[][] colors = new int[0][];
    String[] texts = new String[0];
    b_2 buttonType = b_2.CIRCLE;
    f placeType;
    int shadowOffsetX;
    int shadowOffsetY;
    int shadowColor = Color.TRANSPARENT;
    e listener;

    public c a(Drawable[] drawables, int[][] colors, String[] texts) {
        this.drawables = drawables.clone();
        this.colors = colors.clone();
        this.texts = texts.clone();
        return this;
    }

    public c a(b_2 buttonType) {
        this.buttonType = buttonType;
        return this;
    }

    /** The boom animation; sub-buttons appear without animation here. */
    public c a(a_2 boomType) {
        return this;
    }

    public c a(f placeType) {
        this.placeType = placeType;
        return this;
    }

    public c a(int shadowOffsetX, int shadowOffsetY) {
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        return this;
    }

    public c a(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public c a(e listener) {
        this.listener = listener;
        return this;
    }

    public void a(BoomMenuButton button) {
        button.setUp(this);
    }
}
