/*
 * Caches a grid cell's title, icon, count and type views for recycling.
 */
package com.tortador.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {
    TextView titleView;
    ImageView iconView;
    TextView countView;
    TextView typeView;
}
