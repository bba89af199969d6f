package com.tortador.location;

import android.view.ViewTreeObserver;

/**
 * Stores the popup window's size whenever its layout is done.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final LocationMapFragment fragment;

    public LayoutListener(LocationMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Half the width is kept so the popup can be centred over a point.
        fragment.popupHalfWidth = fragment.popupView.getWidth() / 2;
        fragment.popupHeight = fragment.popupView.getHeight();
    }
}
