/*
 * Builds one grid cell per UserSealItem, showing the item's name, an image looked up from its POI
 * id, and its count with an " X " suffix. getView inflates a new cell on every call, reads the
 * list given to the constructor, and logs any binding exception while still returning the partly
 * filled cell.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.model.UserSealItem;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SealAdapter extends ArrayAdapter<UserSealItem> {
	private ArrayList<UserSealItem> seals = new ArrayList<UserSealItem>();
	private final Activity activity;
	private boolean compact;

	public SealAdapter(Activity context, ArrayList<UserSealItem> values, boolean compact) {
		super(context, R.layout.seal_grid_item_layout, values);
		this.activity = context;
		this.seals = values;
		this.compact = compact;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.seal_grid_item_layout, null, true);
		try {

			UserSealItem item = seals.get(position);

			TextView titleView = (TextView) rowView.findViewById(R.id.grid_item_title);
			TextView countView = (TextView) rowView.findViewById(R.id.distance);
			ImageView iconView = (ImageView) rowView.findViewById(R.id.grid_item_image);

			titleView.setText(item.getDname());

			// The POI value goes through Long.valueOf before the URL is built. The image is fitted
			// inside 100 by 100 pixels, with coin_m shown while it loads.
			Picasso.with(activity).load(StringUtils.getImageUrl(Long.valueOf(item.getPoi()))).resize(100, 100).centerInside().placeholder(activity.getResources().getDrawable(R.drawable.coin_m)).into(iconView);

			// A count of 3, for example, is shown as "3 X ".
			countView.setText(String.valueOf(item.getCnt()) + " X ");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
