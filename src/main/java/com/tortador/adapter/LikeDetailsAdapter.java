/*
 * Builds one row per Like, showing who liked the user, a fixed caption, the like's timestamp split
 * over two text views, an image for the like type and the liker's avatar. getView inflates a new
 * row on every call and reads the list passed to the constructor. Any exception while binding is
 * logged, and the partly filled row is still shown.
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
import com.tortador.model.Like;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LikeDetailsAdapter extends ArrayAdapter<Like> {
	private final Activity activity;
	private List<Like> likes = new ArrayList<Like>();

	public LikeDetailsAdapter(final Activity context, final List<Like> values) {
		super(context, R.layout.requests_list_item, values);
		this.activity = context;
		this.likes = values;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View rowView = inflater.inflate(R.layout.like_details_list_item, null, true);
		try {

			final Like like = likes.get(position);

			final TextView titleView = (TextView) rowView.findViewById(R.id.item);
			final TextView subtitleView = (TextView) rowView.findViewById(R.id.smallTxt);
			final TextView tsUp = (TextView) rowView.findViewById(R.id.tsUp);
			final TextView tsDown = (TextView) rowView.findViewById(R.id.tsDown);
			final ImageView imageSet = (ImageView) rowView.findViewById(R.id.styleImg);
			final ImageView iconView = (ImageView) rowView.findViewById(R.id.circleView);

			// The timestamp is split on spaces, so a value in the form "date time" puts the date
			// in tsUp and the time in tsDown. A value with no space makes stamp[1] throw, and the
			// type image and avatar are then never set.
			final String[] stamp = like.getTs().split(" ");

			titleView.setText((String.valueOf(like.getDname())));
			subtitleView.setText(activity.getString(R.string.said_you_are));
			tsUp.setText(stamp[0]);
			tsDown.setText(stamp[1]);

			// A type other than these four leaves imageSet showing whatever the layout gives it,
			// and a null type throws here.
			if (like.getLikeType().equals("elegant")) {
				imageSet.setImageResource(R.drawable.elegant_like);
			} else if (like.getLikeType().equals("fitness")) {
				imageSet.setImageResource(R.drawable.fitness_like);
			} else if (like.getLikeType().equals("fashion")) {
				imageSet.setImageResource(R.drawable.fashion_like);
			} else if (like.getLikeType().equals("sexy")) {
				imageSet.setImageResource(R.drawable.sexy_like);
			}

			// The avatar URL is built from the liker's uid by StringUtils and loaded at 50 by 50
			// pixels, with the person drawable on failure.
			Picasso.with(activity).load(StringUtils.getImageUrl(String.valueOf(like.getUid()))).error(R.drawable.person).resize(50, 50).into(iconView);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
