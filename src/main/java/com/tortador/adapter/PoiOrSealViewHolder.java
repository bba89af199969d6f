package com.tortador.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a PoiOrSeal grid cell's views; stored in the row's tag.
 */
class PoiOrSealViewHolder {
    TextView title;
    ImageView image;
    TextView distance;
}
