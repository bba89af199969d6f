package com.tortador.ui;

import android.view.View;

/**
 * Taps in a chat list: an image, or an item with its extra text (a photo's URL).
 */
public interface CustomNavItemClickListener {

    void onImageClick();

    void onItemClick(View view, String extraString);
}
