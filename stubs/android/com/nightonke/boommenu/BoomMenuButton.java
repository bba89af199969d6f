// Stand-in for BoomMenu's BoomMenuButton (com.nightonke.boommenu.BoomMenuButton): a button that,
// when clicked, shows its sub-buttons over the window (HAM: bars with icon and text; CIRCLE: round
// icons) and reports the tapped sub-button's index to the builder's listener. Tapping outside the
// sub-buttons closes them. Set up with the Builder: subButtons(Drawable[], int[][], String[])
// (icon, {pressed colour, normal colour}, text), button type, boom animation type, place type,
// sub-buttons' shadow offset in pixels, sub-buttons' text colour, the sub-button click listener;
// init(BoomMenuButton) applies it all. For tests: boom() opens, isBoomed() tells,
// clickSubButton(int) taps sub-button N of the open menu.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.nightonke.boommenu.Types.BoomType;
import com.nightonke.boommenu.Types.ButtonType;
import com.nightonke.boommenu.Types.PlaceType;

public class BoomMenuButton extends FrameLayout {

    private Builder setup;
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

    void setUp(Builder setup) {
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
        Util util = Util.getInstance();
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
            button.setPadding(util.dp2px(12), util.dp2px(8), util.dp2px(12), util.dp2px(8));
            button.setBackground(background(setup.colors[i], ham));
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(i < setup.drawables.length ? setup.drawables[i] : null);
            button.addView(icon, new LinearLayout.LayoutParams(util.dp2px(40), util.dp2px(40)));
            if (ham) {
                TextView text = new TextView(getContext());
                text.setText(setup.texts[i]);
                text.setTextColor(setup.subButtonTextColor);
                text.setPadding(util.dp2px(12), 0, 0, 0);
                button.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else {
                button.setContentDescription(setup.texts[i]);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (setup.listener != null) setup.listener.onClick(index);
                }
            });
            subButtons[i] = button;

            // The shadow: a black block behind the button, moved by the offset.
            FrameLayout cell = new FrameLayout(getContext());
            View shadow = new View(getContext());
            shadow.setBackground(shape(Color.BLACK, ham));
            FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shadowParams.setMargins(setup.shadowOffsetX, setup.shadowOffsetY, 0, 0);
            cell.addView(shadow, shadowParams);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, 0, setup.shadowOffsetX, setup.shadowOffsetY);
            cell.addView(button, buttonParams);
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                    ham ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(util.dp2px(32), util.dp2px(6), util.dp2px(32), util.dp2px(6));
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
        if (ham) shape.setCornerRadius(Util.getInstance().dp2px(4));
        shape.setColor(color);
        return shape;
    }

    /** Sets up a BoomMenuButton. */
    public static final class Builder {

        Drawable[] drawables = new Drawable[0];
        int[][] colors = new int[0][];
        String[] texts = new String[0];
        ButtonType buttonType = ButtonType.CIRCLE;
        PlaceType placeType;
        int shadowOffsetX;
        int shadowOffsetY;
        int subButtonTextColor = Color.WHITE;
        OnSubButtonClickListener listener;

        public Builder subButtons(Drawable[] drawables, int[][] colors, String[] texts) {
            this.drawables = drawables.clone();
            this.colors = colors.clone();
            this.texts = texts.clone();
            return this;
        }

        public Builder button(ButtonType buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        /** The boom animation; sub-buttons appear without animation here. */
        public Builder boom(BoomType boomType) {
            return this;
        }

        public Builder place(PlaceType placeType) {
            this.placeType = placeType;
            return this;
        }

        public Builder subButtonsShadow(int shadowOffsetX, int shadowOffsetY) {
            this.shadowOffsetX = shadowOffsetX;
            this.shadowOffsetY = shadowOffsetY;
            return this;
        }

        public Builder subButtonTextColor(int subButtonTextColor) {
            this.subButtonTextColor = subButtonTextColor;
            return this;
        }

        public Builder onSubButtonClick(OnSubButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public void init(BoomMenuButton button) {
            button.setUp(this);
        }
    }

    /** Gets the tapped sub-button's index. */
    public interface OnSubButtonClickListener {

        void onClick(int buttonIndex);
    }
}
