/*
 * Builds one notification row per NotificationItem. The item's channel code selects the caption
 * text and type icon, and for some codes also a photo, a POI strip or the current user's identity.
 * After that, the counter, new badge, local timestamp, name and avatar are filled from the item.
 * setItems swaps the list behind the rows, and getCount and getItem are overridden to read that
 * swapped list rather than the one the base class was given.
 */
package com.tortador.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.model.NotificationItem;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;
import com.makeramen.roundedimageview.Corner;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
	private final Activity activity;
	private ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
	/**
	 * Rounds all four corners by 6 pixels without an oval mask, and is applied only to the photo
	 * of "lf" notifications.
	 */
	Transformation roundedTransform = new RoundedTransformationBuilder().cornerRadius(Corner.TOP_RIGHT, 6.0F).cornerRadius(Corner.TOP_LEFT, 6.0F).cornerRadius(Corner.BOTTOM_LEFT, 6.0F).cornerRadius(Corner.BOTTOM_RIGHT, 6.0F).oval(false).build();

	public NotificationAdapter(final Activity context, final ArrayList<NotificationItem> values) {
		super(context, R.layout.notifications_list_item, values);
		this.activity = context;
		this.items = values;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View rowView = inflater.inflate(R.layout.notifications_list_item, null, true);
		try {

			final NotificationItem item = items.get(position);

			final TextView titleView = (TextView) rowView.findViewById(R.id.item);
			final ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
			final TextView subtitleView = (TextView) rowView.findViewById(R.id.textView1);

			final TextView countView = (TextView) rowView.findViewById(R.id.msgListCounter);
			final ImageView imageViewCounter = (ImageView) rowView.findViewById(R.id.imageViewCounter);
			final ImageView imageViewType = (ImageView) rowView.findViewById(R.id.ntfTypeImg);
			final TextView tvT_date = (TextView) rowView.findViewById(R.id.tvTimestampDate);
			final TextView tvT_time = (TextView) rowView.findViewById(R.id.tvTimestampTime);
			final ImageView newItem = (ImageView) rowView.findViewById(R.id.newNotification);
			final ImageView newFoto = (ImageView) rowView.findViewById(R.id.styledFoto);
			final ImageView poiImg = (ImageView) rowView.findViewById(R.id.poiImg);
			final TextView poiTxt = (TextView) rowView.findViewById(R.id.poiTxt);
			final LinearLayout poiLayout = (LinearLayout) rowView.findViewById(R.id.poiLayout);
			boolean isMulticast = false;

			// Hidden by default and made visible only by the SpendSealP and LootSeal branches when
			// the item has a POI name.
			poiLayout.setVisibility(View.GONE);

			// Raises the new badge above its siblings so overlapping views in the row do not cover
			// it.
			newItem.bringToFront();

			if (item != null) {

				// Exact codes are matched with equals and family codes with startsWith. An unknown
				// code leaves the caption and type icon as the layout has them, and a null code
				// throws and skips the whole row.
				if (item.getCh().equals("tm")) {
					subtitleView.setText(activity.getString(R.string.send_you_test_messages));
					imageViewType.setImageResource(R.drawable.ntf_message);
				} else if (item.getCh().equals("fr")) {
					subtitleView.setText(activity.getString(R.string.send_you_fr));
					imageViewType.setImageResource(R.drawable.ntf_send_fr);
				} else if (item.getCh().equals("f")) {
					subtitleView.setText(activity.getString(R.string.accepted_your_fr));
					imageViewType.setImageResource(R.drawable.ntf_accept_fr);
				} else if (item.getCh().equals("vp")) {
					subtitleView.setText(activity.getString(R.string.checked_your_profile));
					imageViewType.setImageResource(R.drawable.ntf_view_profile);
				} else if (item.getCh().equals("on")) {
					subtitleView.setText(activity.getString(R.string.is_now_online));
					imageViewType.setImageResource(R.drawable.ntf_is_online);
				} else if (item.getCh().equals("lf")) {
					subtitleView.setText(activity.getString(R.string.just_styled_you) + "\n" + activity.getString(R.string.you_got) + item.getXp() + " xp");
					imageViewType.setImageResource(R.drawable.ntf_style);

					// The "uf" branch below loads the same kind of photo URL but without the
					// rounded transform.
					Picasso.with(activity).load(StringUtils.getFotoUrl(String.valueOf(item.getFid()))).resize(70, 70).centerCrop().transform(roundedTransform).error(R.drawable.person).into(newFoto);

					Log.w("FOTOID", String.valueOf(item.getFid()));
				} else if (item.getCh().equals("uf")) {
					subtitleView.setText(activity.getString(R.string.new_foto_uploaded_from_user));
					imageViewType.setImageResource(R.drawable.ntf_style);

					Picasso.with(activity).load(StringUtils.getFotoUrl(String.valueOf(item.getFid()))).resize(70, 70).centerCrop().error(R.drawable.person).into(newFoto);

					Log.w("FOTOID", String.valueOf(item.getFid()));

				} else if (item.getCh().startsWith("lv")) {
					subtitleView.setText(activity.getString(R.string.level_upgrated) + " " + item.getXp());
					imageViewType.setImageResource(R.drawable.ntf_lvl_sm);
					// Level notices show the current user, not a sender. The item itself is
					// overwritten, so the change stays in the list, and the name and avatar steps
					// below pick it up. A non-numeric stored user id makes parseLong throw, which
					// skips the rest of the row.
					item.setDname(GlobalVariable.preferences.getUserUsername());
					item.setUid(Long.parseLong(GlobalVariable.preferences.getUserId()));
				} else if (item.getCh().startsWith("SpendSealP")) {
					subtitleView.setText(activity.getString(R.string.spend_seal_passive_not_message) + "\n" + activity.getString(R.string.you_got) + " " + item.getXp() + " xp");
					imageViewType.setImageResource(R.drawable.ntf_xp_sm);
					// The POI strip appears only when a POI name is present, and its image falls
					// back to poi_placeholder.
					if (item.getPoiDname() != null) {
						poiLayout.setVisibility(View.VISIBLE);
						poiTxt.setText(item.getPoiDname());
						Picasso.with(activity).load(StringUtils.getPoiUrl(item.getPoi())).resize(50, 50).centerCrop().error(R.drawable.poi_placeholder).into(poiImg);

					}
				} else if (item.getCh().startsWith("LootSeal")) {
					subtitleView.setText(activity.getString(R.string.picked_coin_of_yous) + "\n" + activity.getString(R.string.you_got) + " " + item.getXp() + " xp");
					imageViewType.setImageResource(R.drawable.ntf_tubes);
					if (item.getPoiDname() != null) {
						poiLayout.setVisibility(View.VISIBLE);
						poiTxt.setText(item.getPoiDname());
						Picasso.with(activity).load(StringUtils.getImageUrl(item.getPoi())).resize(50, 50).centerCrop().error(R.drawable.poi_placeholder).into(poiImg);

					}
				} else if (item.getCh().startsWith("welcome")) {
					subtitleView.setText(item.getMessage());
					imageViewType.setImageResource(R.drawable.ntf_message);
				} else if (item.getCh().equals("multicast")) {
					subtitleView.setText(item.getMessage());
					// Set so that the avatar step below does not replace the uid thumbnail just
					// loaded into iconView.
					isMulticast = true;
					imageViewType.setImageResource(R.drawable.logo);
					Picasso.with(activity).load(StringUtils.getThumbUrl(String.valueOf(item.getFid()))).resize(70, 70).centerCrop().error(R.drawable.person).into(newFoto);
					Picasso.with(activity).load(StringUtils.getThumbUrl(String.valueOf(item.getUid()))).resize(70, 70).centerCrop().error(R.drawable.person).into(iconView);
				}

				// The counter appears only for more than one grouped event, so a count of 0 or 1
				// keeps the counter views at their layout visibility.
				if (item.getCnt() > 1) {
					imageViewCounter.setVisibility(View.VISIBLE);
					countView.setVisibility(View.VISIBLE);
					countView.setText(String.valueOf(item.getCnt()));
				}

				// Read items lose the badge, while new items keep it as inflated.
				if (!item.isNew()) {
					newItem.setVisibility(View.GONE);
				}
				// formatTimestamp always returns text with exactly one space, either the formatted
				// value or its fallback, so stamp[1] exists whenever this branch runs.
				if (item.getTs() != null && !item.getTs().equals("")) {
					final String formattedTs = formatTimestamp(item.getTs());
					final String[] stamp = formattedTs.split(" ");
					tvT_date.setText(stamp[0]);
					tvT_time.setText(stamp[1]);
				}

				// Null names keep the layout's default title.
				if (item.getDname() != null) {
					titleView.setText(item.getDname());
				}
				// Multicast rows are skipped because their icon already holds the uid thumbnail.
				if (item.getUid() != null && !isMulticast) {
					Picasso.with(activity).load(StringUtils.getImageUrl(String.valueOf(item.getUid()))).resize(70, 70).centerCrop().error(R.drawable.person).into(iconView);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

	/**
	 * Parses a server value "yyyy-MM-dd HH:mm:ss" as UTC and re-emits it as "yyyy-MM-dd HH:mm" in
	 * the device's zone, dropping seconds. For example, 22:30:00 UTC on a device at UTC+2 becomes
	 * the next day's date with 00:30. Any parse failure returns the fallback.
	 */
	private String formatTimestamp(String dbFormatTs) {
		// Returned unchanged if parsing throws.
		String formattedTs = "00-00-0000 00:00";

		try {
			SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = dateFormatUTC.parse(dbFormatTs);

			SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			dateFormatLocal.setTimeZone(TimeZone.getDefault());

			formattedTs = dateFormatLocal.format(date);
		} catch (Exception e) {
		}
		return formattedTs;
	}

	/** Swaps the list that the rows, getCount and getItem read. */
	public void setItems(ArrayList<NotificationItem> items) {
		// The ListView redraws only after notifyDataSetChanged, which this method does not call.
		this.items = items;
	}

	/**
	 * Overridden along with getItem so that both follow the list set by setItems. The base class
	 * would otherwise keep counting the list passed to its constructor.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NotificationItem getItem(int position) {
		return items.get(position);
	}

}
