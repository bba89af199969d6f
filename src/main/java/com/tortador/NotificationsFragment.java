/*
 * Shows locally stored notifications one page at a time and opens the profile of the user behind a
 * tapped item. onResume restarts at page 1 and loads it. loadNextPage, wired to the button, loads
 * the following page only while no load is flagged as running. Each load replaces the shown items
 * rather than adding to them.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tortador.adapter.NotificationAdapter;
import com.tortador.database.LocalDb;
import com.tortador.model.NotificationItem;
import com.tortador.poi.UserTubeProfileAcivity;
import com.tortador.utils.GlobalVariable;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

	/**
	 * Set by loadNextPage and cleared only after a load finishes without an exception.
	 */
	boolean loading;
	/**
	 * Holds the next page to read; loadNotifications post-increments it, so after onResume loads
	 * page 1 it is 2.
	 */
	int page;
	public ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	public NotificationAdapter adapter;
	public ListView listView;
	public Button clearButton;
	View view;

	private void initViews() {
		listView = (ListView) view.findViewById(R.id.list);
		clearButton = (Button) view.findViewById(R.id.btnClear);

		adapter = new NotificationAdapter(getActivity(), notifications);
		// Single choice mode keeps at most one row checked at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
	}

	private void loadNotifications() {
		try {
			LocalDb.resetNotificationCount();
			notifications.clear();
			// clear followed by addAll replaces the items, so a button press moves to the next
			// page instead of appending it.
			notifications.addAll(LocalDb.loadNotificationPage(page++));
			adapter.setItems(notifications);
			adapter.notifyDataSetChanged();
			// If an exception skips this line, a flag set by loadNextPage stays true and later
			// loadNextPage calls return without loading.
			loading = false;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setListeners() {
		setItemClickListener();

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadNextPage();
			}
		});

	}

	public void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Sets the global selected user's uid from the tapped item before the profile
				// activity starts, and also passes the uid as the "userId" extra.
				GlobalVariable.dataManagement.getSelectedUser().setUid(String.valueOf(adapter.getItem(i).getUid()));
				Intent intent = new Intent(getActivity(), UserTubeProfileAcivity.class);
				intent.putExtra("userId", notifications.get(i).getUid());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}

	public void loadNextPage() {
		if(!loading) {
			loading = true;
			loadNotifications();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_all_notifications, container, false);

		initViews();
		setListeners();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		page = 1;
		loadNotifications();
	}
}
