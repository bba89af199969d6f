/*
 * Shows the current user's friends in a grid. onCreate and onResume both request the list through
 * conn.getFriends. The reply reaches connectionCallback, which passes it to onUsersLoaded to parse
 * and bind a fresh PeopleGridAdapter. Tapping a cell writes that user's uid into the shared
 * DataManager's selected User and opens UserProfileActivity. runningActivityCallback is registered
 * in both lifecycle methods so a global refresh redraws the options menu.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortador.adapter.PeopleGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.model.User;
import com.tortador.model.UserLight;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendActivity extends BaseActivity {

	private GridView gridView;
	private PeopleGridAdapter peopleAdapter;

	TextView emptyText;

	/**
	 * Replaced as a whole on each successful parse rather than added to.
	 */
	ArrayList<UserLight> users = new ArrayList<>();

	DataManager globalState;

	final ApiCallback connectionCallback = new ApiCallback() {

		@Override
		public void onResult(final String result) {
			onUsersLoaded(result);
		}

		@Override
		public void onProgress() {

		}
	};

	final ActivityCallback runningActivityCallback = new ActivityCallback() {

		@Override
		public void onRefresh() {
			refreshMenu();
		}
	};

	//-------------------------------------------------------------------------------------------
	// Views section
	//-------------------------------------------------------------------------------------------

	private void initViews() {
		getSupportActionBar().setIcon(R.drawable.in_friends);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		refreshMenu();

		gridView = (GridView) findViewById(R.id.gridView);
		emptyText = (TextView) findViewById(R.id.emptyText);
	}

	//-------------------------------------------------------------------------------------------
	// Data section
	//-------------------------------------------------------------------------------------------

	final void onUsersLoaded(final String result) {
		// A blank reply leaves the current grid and empty text unchanged.
		if (!StringUtils.isBlank(result)) {
			try {
				JSONObject json = JsonParser.toJsonObject(result);
				// The "users" value is read as a string and then parsed into an array by
				// JsonParser.
				JSONArray userArray = JsonParser.toJsonArray(json.getString("users"));
				users = JsonParser.parseUserLights(userArray);

				// A new adapter is built on each load, so the grid shows exactly the latest reply.
				peopleAdapter = new PeopleGridAdapter(this, R.layout.people_grid_item_layout, users);
				gridView.setAdapter(peopleAdapter);
				peopleAdapter.notifyDataSetChanged();
				// The empty-state text is visible only when the parsed list has no users.
				if (users.isEmpty()) {
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
				}
			} catch (final Exception ex) {
				// A failure while reading the JSON, such as a missing "users" key, is printed and
				// the previous grid stays on screen.
				ex.printStackTrace();
			}
		}
	}

	//-------------------------------------------------------------------------------------------
	// Menu section
	//-------------------------------------------------------------------------------------------

	final void refreshMenu() {
		invalidateOptionsMenu();
	}

	//-------------------------------------------------------------------------------------------
	// Actions section
	//-------------------------------------------------------------------------------------------

	private void setItemClickListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
				UserLight user = (UserLight) adapter.getItemAtPosition(position);
				// A selected User is created only when none exists. Otherwise only the uid of the
				// existing object is overwritten, and its other fields keep their old values.
				if (globalState.getSelectedUser() == null) {
					globalState.setSelectedUser(new User());
					globalState.getSelectedUser().setUid(user.getUid());
				} else {
					globalState.getSelectedUser().setUid(user.getUid());
				}

				final Intent intent = new Intent(FriendActivity.this, UserProfileActivity.class);
				// REORDER_TO_FRONT brings an existing UserProfileActivity in the task to the front
				// instead of starting a second instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}


	//-------------------------------------------------------------------------------------------
	// Activity section
	//-------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		setRunningActivityClbck(runningActivityCallback);

		globalState = GlobalVariable.dataManagement;

		initViews();
		setItemClickListener();

		conn.getFriends(connectionCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRunningActivityClbck(runningActivityCallback);
		refreshMenu();
		// Reloads each time the activity returns to the foreground, so friend changes made
		// elsewhere show up in the grid.
		conn.getFriends(connectionCallback);
	}
}
