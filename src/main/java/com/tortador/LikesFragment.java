/*
 * Shows the users who liked the current photo as a list that is stretched to the full height of
 * its rows. When the view is created and again on each resume, the fragment reads the current
 * photo from the shared data manager and asks the server for its likes. The callback hands the
 * response text to showLikes, which parses per-user groups, flattens them into one list of Like
 * rows and binds that list to the adapter. Tapping a row stores the row's uid on the shared
 * selected user and opens the profile screen for that uid.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortador.adapter.LikeDetailsAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.Foto;
import com.tortador.model.Like;
import com.tortador.model.LikeDetailsPerUser;
import com.tortador.poi.UserTubeProfileAcivity;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LikesFragment extends Fragment {

	View rootView;
	ListView likesList;
	LikeDetailsAdapter likesAdapter;
	Foto currentFoto;
	List<LikeDetailsPerUser> likeDetails;

	ServerApi connection = GlobalVariable.connectionManager;

	/**
	 * Sets the list's height to the sum of its measured rows plus the dividers between them, so
	 * every row is shown without the list scrolling its own content. Example: 3 rows of 100px with
	 * a 2px divider give 300 + 2 × 2 = 304px. Returns false, leaving the list as it is, when no
	 * adapter is set.
	 */
	public static boolean setListHeightToContent(final ListView listView) {
		boolean ok = false;
		final ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			final int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				final View item = adapter.getView(i, null, listView);
				// A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
				// height.
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
			final int totalDividersHeight = listView.getDividerHeight() * (count - 1);
			final ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
			ok = true;
		}
		return ok;
	}

	/**
	 * onProgress does nothing, so no loading indicator is shown while the likes are fetched.
	 */
	final ApiCallback likesCallback = new ApiCallback() {

		@Override
		public void onProgress() {
		}

		@Override
		public void onResult(String result) {
			Log.w("GetFotoLikes", result);
			showLikes(result);
		}
	};

	/**
	 * A blank response returns early, and any parse or binding exception is printed and swallowed;
	 * in both cases the list keeps its previous adapter.
	 */
	public void showLikes(String result) {
		if (StringUtils.isBlank(result)) {
			return;
		}
		try {
			likeDetails = JsonParser.parseLikeDetails(result);
			Log.w("likeDetailsPerUserList", likeDetails.toString());
			List<Like> likes = new ArrayList<Like>();
			for (LikeDetailsPerUser likeUserDetails : likeDetails) {
				for (Like like : likeUserDetails.getLikes()) {
					// Each Like is stamped with its owner's display name and uid, so the adapter
					// and the click handler can read them per row. Example: user A with 2 likes
					// and user B with 1 like give 3 rows.
					like.setDname(likeUserDetails.getDname());
					like.setUid(likeUserDetails.getUid());
					likes.add(like);
				}
			}
			likesAdapter = new LikeDetailsAdapter(getActivity(), likes);
			likesList.setAdapter(likesAdapter);
			// The list is resized after each new adapter because its row count may have changed.
			setListHeightToContent(likesList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.like_details_fragment, container, false);
		likesList = (ListView) rootView.findViewById(R.id.stylersList);
		// The current photo must already be set in the data manager; its id selects which likes
		// are fetched.
		currentFoto = GlobalVariable.dataManagement.getCurrentFoto();
		connection.getFotoLikes(likesCallback, currentFoto.getFotoId());

		likesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same uid is written to the shared selected user and also passed as the
				// "userId" extra, so the profile screen can read it either way.
				GlobalVariable.dataManagement.getSelectedUser().setUid(
						String.valueOf(likesAdapter.getItem(position)
								.getUid()));
				Intent intent = new Intent(getActivity(), UserTubeProfileAcivity.class);

				intent.putExtra("userId", String.valueOf(likesAdapter.getItem(position)
						.getUid()));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				startActivity(intent);
			}

		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the current photo on every resume and fetches its likes again, so the list
		// follows whichever photo is current.
		currentFoto = GlobalVariable.dataManagement.getCurrentFoto();
		connection.getFotoLikes(likesCallback, currentFoto.getFotoId());
	}
}
