/*
 * Shows the current user's friends in a grid and refetches them each time the fragment resumes.
 * onResume asks the shared connection manager for friends, with listener as the callback. The
 * listener passes the raw reply to loadUsers, which parses the "users" array, binds a new
 * PeopleGridAdapter and shows or hides the empty-state text. Tapping a cell stores the chosen uid
 * as the shared DataManager's selected user and opens UserTubeProfileAcivity. onCreateView must
 * run before any reply arrives, because loadUsers and the click listener use the views and session
 * it sets.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.adapter.PeopleGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.model.User;
import com.tortador.model.UserLight;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendsFragment extends Fragment
{
	ArrayList<UserLight> users = new ArrayList<>();
	private PeopleGridAdapter adapter;
	private GridView gridView;
	TextView emptyText;
	DataManager session;
	View rootView;

	/**
	 * Receives the friends reply. onProgress is left empty, so nothing here shows loading
	 * progress.
	 */
	final ApiCallback listener = new ApiCallback()
	{
		@Override
		public void onResult(String result)
		{
			loadUsers(result);
		}

		@Override
		public void onProgress()
		{

		}
	};

	private void initViews()
	{
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		emptyText = (TextView) rootView.findViewById(R.id.emptyText);
	}

	// region Network Operations
	final void loadUsers(String result)
	{
		// An empty reply leaves the grid and the empty text as they were.
		if (!StringUtils.isEmpty(result))
		{
			try
			{
				JSONObject data = JsonParser.toJsonObject(result);
				String userItems = data.getString("users");
				// Each reply replaces both the list and the adapter instead of merging, so the
				// grid shows only the latest fetch.
				users = JsonParser.parseUserLights(JsonParser.toJsonArray(userItems));
				adapter = new PeopleGridAdapter(getActivity(), R.layout.people_grid_item_layout, users);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				if (users.isEmpty())
				{
					emptyText.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyText.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				// A parse failure, such as a reply with no "users" key, is only logged, and the
				// grid keeps its previous contents.
				e.printStackTrace();
			}
		}
	}
	// endregion

	// region Click Listener
	private void setItemListener()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				UserLight user = (UserLight) parent.getItemAtPosition(position);
				// When a selected User already exists, only its uid changes. Its other fields stay
				// as they were from the earlier selection.
				if (session.getSelectedUser() == null)
				{
					session.setSelectedUser(new User());
					session.getSelectedUser().setUid(user.getUid());
				}
				else
				{
					session.getSelectedUser().setUid(user.getUid());
				}
				Intent intent = new Intent(getActivity(), UserTubeProfileAcivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}
	// endregion

	//region Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.activity_friend, container, false);
		session = GlobalVariable.dataManagement;
		initViews();
		setItemListener();
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		GlobalVariable.connectionManager.getFriends(listener);
	}
	//endregion
}
