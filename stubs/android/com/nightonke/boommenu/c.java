// Stand-in for BoomMenu's builder (BoomMenuButton.Builder), under the names its callers use:
// a(Drawable[], int[][], String[]) sub-buttons (icon, {pressed colour, normal colour}, text),
// a(ButtonType) button type, a(BoomType) boom animation type, a(PlaceType) place type,
// a(int, int) shadow offset in pixels, a(int) shadow colour, a(e) sub-button click listener,
// a(BoomMenuButton) applies it all.
package com.nightonke.boommenu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.nightonke.boommenu.Types.BoomType;
import com.nightonke.boommenu.Types.ButtonType;
import com.nightonke.boommenu.Types.PlaceType;

public final class c {

    Drawable[] drawables = new Drawable[0];
    int[][] colors = new int[0][];
    String[] texts = new String[0];
    ButtonType buttonType = ButtonType.CIRCLE;
    PlaceType placeType;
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

    public c a(ButtonType buttonType) {
        this.buttonType = buttonType;
        return this;
    }

    /** The boom animation; sub-buttons appear without animation here. */
    public c a(BoomType boomType) {
        return this;
    }

    public c a(PlaceType placeType) {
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
