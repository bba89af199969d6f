/*
 * Builds one chat-list row per UserLight, showing the user's name, last message, avatar and an
 * online or offline icon. Users whose uid is in the unread set from LocalDb get a bold black title
 * and subtitle. getView inflates a new row on every call and fills it from the list given to the
 * constructor, which is the same list the ArrayAdapter base holds.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.database.LocalDb;
import com.tortador.model.UserLight;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllChatsAdapter extends ArrayAdapter<UserLight> {
	private final Activity activity;
	private ArrayList<UserLight> users = new ArrayList<UserLight>();
	private ArrayList<String> highlightedUids ;

	public AllChatsAdapter(final Activity context, final ArrayList<UserLight> values) {
		super(context, R.layout.requests_list_item, values);
		this.activity = context;
		this.users = values;

		// Read only here, so a uid that turns unread after construction is not highlighted until a
		// new adapter is built.
		highlightedUids = LocalDb.getUnreadUids();
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View rowView = inflater.inflate(R.layout.all_chats_list_item, null, true);
		try {

			final UserLight user = users.get(position);

			final TextView titleView = (TextView) rowView.findViewById(R.id.item);
			final ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
			final TextView subtitleView = (TextView) rowView.findViewById(R.id.textView1);
			final ImageView onoffView = (ImageView) rowView.findViewById(R.id.onoffImageView);

			if (user.isOnline()) {
				onoffView.setImageResource(R.drawable.online);
			} else {
				onoffView.setImageResource(R.drawable.offline);
			}
			
			//highlight new chats
			if (highlightedUids.contains(user.getUid()) ) {
				// Only matching rows are restyled, and no reset branch is needed because every row
				// is freshly inflated and starts with the layout's own typeface and colour.
				titleView.setTypeface(titleView.getTypeface(),Typeface.BOLD);
				subtitleView.setTypeface(subtitleView.getTypeface(),Typeface.BOLD);
				titleView.setTextColor(Color.BLACK);
				subtitleView.setTextColor(Color.BLACK);
			}
			

			// fit() sizes the request to iconView's measured bounds, and centerCrop fills it; if
			// the load fails, the person drawable is shown.
			Picasso.with(activity).load(user.getimageUrl()).error(R.drawable.person).fit().centerCrop().into(iconView);
			subtitleView.setText(user.getLastMsg());

			titleView.setText(user.getDname());

		} catch (Exception e) {
			// Any failure, such as a null user, is logged, and the partly filled row is still
			// returned.
			e.printStackTrace();
		}
		return rowView;
	}
}
