/*
 * Builds one search-result row per UserLight with just the user's name and avatar. getView
 * inflates a new row on every call and reads the list passed to the constructor.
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
import com.tortador.model.UserLight;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<UserLight> {
	private final Activity activity;
	private ArrayList<UserLight> users = new ArrayList<UserLight>();

	public SearchResultAdapter(Activity context, ArrayList<UserLight> values) {
		super(context, R.layout.requests_list_item, values);
		this.activity = context;
		this.users = values;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.search_result_item, null, true);

		TextView titleView = (TextView) rowView.findViewById(R.id.item);
		ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);

		// There is no try block here, so a null user or an index outside the list throws straight
		// to the caller.
		titleView.setText(users.get(position).getDname());

		// The image is sized to iconView's bounds and cropped to fill it, with the person drawable
		// on failure.
		Picasso.with(activity).load(users.get(position).getimageUrl()).fit().centerCrop().error(R.drawable.person).into(iconView);

		return rowView;
	}
}
