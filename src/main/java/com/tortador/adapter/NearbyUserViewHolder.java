/*
 * Caches a nearby-user cell's views, including the online icon, unread-message layout and timeout
 * text.
 */
package com.tortador.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class NearbyUserViewHolder {
    TextView title;
    TextView distance;
    ImageView image;
    ImageView onlineIcon;
    LinearLayout newMessageLayout;
    TextView timeoutText;
}
