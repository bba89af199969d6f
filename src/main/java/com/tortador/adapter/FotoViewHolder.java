/*
 * Caches a photo cell's title and image views for row recycling.
 */
package com.tortador.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FotoViewHolder {
    TextView title;
    ImageView image;
}
