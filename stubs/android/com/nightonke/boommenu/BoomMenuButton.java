// Stand-in for BoomMenu's BoomMenuButton (com.nightonke.boommenu.BoomMenuButton): a button that,
// when clicked, shows its sub-buttons over the window (HAM: bars with icon and text; CIRCLE: round
// icons) and reports the tapped sub-button's index to the builder's listener. Tapping outside the
// sub-buttons closes them. Set up with the builder c. For tests: boom() opens, isBoomed() tells,
// clickSubButton(int) taps sub-button N of the open menu.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.Types.ButtonType;

public class BoomMenuButton extends FrameLayout {

    private c setup;
    private FrameLayout overlay;
    private View[] subButtons = new View[0];

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    void setUp(c setup) {
        this.setup = setup;
    }

    public boolean isBoomed() {
        return overlay != null;
    }

    /** Shows the sub-buttons over the window this button is in. */
    public void boom() {
        if (setup == null || overlay != null) return;
        View root = getRootView();
        if (root == this || !(root instanceof ViewGroup))
            throw new IllegalStateException("BoomMenuButton is not in a window");
        int count = setup.texts.length;
        if (setup.placeType != null) count = Math.min(count, setup.placeType.count());
        w util = w.a();
        boolean ham = setup.buttonType == ButtonType.HAM;

        overlay = new FrameLayout(getContext());
        overlay.setBackgroundColor(0x88000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        subButtons = new View[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.HORIZONTAL);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(util.a(12), util.a(8), util.a(12), util.a(8));
            button.setBackground(background(setup.colors[i], ham));
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(i < setup.drawables.length ? setup.drawables[i] : null);
            button.addView(icon, new LinearLayout.LayoutParams(util.a(40), util.a(40)));
            if (ham) {
                TextView text = new TextView(getContext());
                text.setText(setup.texts[i]);
                text.setTextColor(Color.WHITE);
                text.setPadding(util.a(12), 0, 0, 0);
                button.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else {
                button.setContentDescription(setup.texts[i]);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (setup.listener != null) setup.listener.a(index);
                }
            });
            subButtons[i] = button;

            // The shadow: a block of the shadow colour behind the button, moved by the offset.
            FrameLayout cell = new FrameLayout(getContext());
            View shadow = new View(getContext());
            shadow.setBackground(shape(setup.shadowColor, ham));
            FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shadowParams.setMargins(setup.shadowOffsetX, setup.shadowOffsetY, 0, 0);
            cell.addView(shadow, shadowParams);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, 0, setup.shadowOffsetX, setup.shadowOffsetY);
            cell.addView(button, buttonParams);
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                    ham ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(util.a(32), util.a(6), util.a(32), util.a(6));
            column.addView(cell, cellParams);
        }
        overlay.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) root).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Taps sub-button N of the open menu, as a user would. */
    public void clickSubButton(int index) {
        if (overlay == null) throw new IllegalStateException("The boom menu is not open");
        subButtons[index].performClick();
    }

    private void dismiss() {
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        subButtons = new View[0];
    }

    /** colors[0] when pressed, colors[1] otherwise. */
    private static StateListDrawable background(int[] colors, boolean ham) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(colors[0], ham));
        states.addState(new int[0], shape(colors[1], ham));
        return states;
    }

    private static GradientDrawable shape(int color, boolean ham) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(ham ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        if (ham) shape.setCornerRadius(w.a().a(4));
        shape.setColor(color);
        return shape;
    }
}
