/*
 * Caches a user cell's title, distance, avatar and online icon views.
 */
package com.tortador.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class UserViewHolder {
    TextView title;
    TextView distance;
    ImageView image;
    ImageView onlineIcon;
}
