/*
 * Builds one friend-request row per UserLight, with the requester's name and avatar, a fixed "sent
 * you a request" caption, and accept and reject buttons. Accepting sends the requester's uid
 * through a ServerApi instance shared by every row, then disables the button and shows a toast.
 * getView inflates a new row on every call, so disabled buttons come back enabled whenever a row
 * is rebuilt.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.R;
import com.tortador.connection.ServerApi;
import com.tortador.model.UserLight;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RequestsAdapter extends ArrayAdapter<UserLight> {

	final Activity activity;
	ArrayList<UserLight> users = new ArrayList<UserLight>();
	/**
	 * One instance serves every accept button the adapter creates.
	 */
	ServerApi connection = new ServerApi();

	public RequestsAdapter(final Activity activity, final ArrayList<UserLight> items) {
		super(activity, R.layout.requests_list_item, items);
		this.activity = activity;
		this.users = items;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {

		final LayoutInflater inflater = activity.getLayoutInflater();
		final View rowView = inflater.inflate(R.layout.requests_list_item, null, true);

		final TextView titleText = (TextView) rowView.findViewById(R.id.item);
		final ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		final TextView subtitleText = (TextView) rowView.findViewById(R.id.textView1);

		final ImageButton accept = (ImageButton) rowView.findViewById(R.id.acceptButton);
		final ImageButton reject = (ImageButton) rowView.findViewById(R.id.rejectButton);

		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured when the row is built, and the list is read when the click
				// happens, so the uid sent is whichever user sits at that index at click time.
				connection.addFriendRequest(users.get(position).getUid());
				v.setEnabled(false);
				Toast.makeText(activity, activity.getString(R.string.fr_accepted), Toast.LENGTH_SHORT).show();
			}
		});

		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				Toast.makeText(activity, activity.getString(R.string.fr_rejected), Toast.LENGTH_SHORT).show();
			}
		});

		titleText.setText(users.get(position).getDname());

		// Only the image load is guarded, so a failure in the title or listener setup above
		// reaches the caller.
		try {
			Picasso.with(activity).load(users.get(position).getimageUrl()).fit().centerCrop().error(R.drawable.person).into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every row shows the same caption, whatever the user.
		subtitleText.setText(activity.getString(R.string.send_you_fr));

		return rowView;
	}
}
