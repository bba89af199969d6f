package com.tortador.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * List item components placeholder
 * 
 */
class ListItemHolder {
	/**
	 * Holds the views of one list row; no adapter shown here creates or fills it.
	 */
	ImageView iconView;
	TextView titleView;
	TextView countView;
	TextView subtitleView;
}
