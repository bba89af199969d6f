/*
 * Lists the user's tubes in a grid and opens the profile of a tapped entry. Each onResume resets
 * the local tube counter, registers activityCallback as the running-activity callback, redraws the
 * action bar and requests the tubes through conn. The reply flows through connectionListener into
 * loadTubes, which parses the "tubes" array into UserLight items and rebinds the grid. A tap
 * writes the chosen uid into the shared DataManager's selected user before starting
 * UserTubeProfileAcivity, which reads that selection.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortador.BaseActivity;
import com.tortador.R;
import com.tortador.adapter.TubeGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.location.MapActivity;
import com.tortador.model.User;
import com.tortador.model.UserLight;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TubesActivity extends BaseActivity
{
	ArrayList<UserLight> tubes = new ArrayList<>();
	private TubeGridAdapter adapter;
	private GridView gridView;
	TextView emptyText;
	DataManager session;

	final ApiCallback connectionListener = new ApiCallback()
	{
		@Override
		public void onResult(String result)
		{
			loadTubes(result);
		}

		@Override
		public void onProgress()
		{

		}
	};

	/**
	 * Registered through setRunningActivityClbck, so any caller of onRefresh makes this screen
	 * rebuild its options menu.
	 */
	final ActivityCallback activityCallback = new ActivityCallback()
	{
		@Override
		public void onRefresh()
		{
			refreshMenu();
		}
	};

	private void initViews()
	{
		initializeActionBar();
		refreshMenu();

		gridView = (GridView) findViewById(R.id.gridView);
		emptyText = (TextView) findViewById(R.id.emptyText);
	}

	final void refreshMenu()
	{
		invalidateOptionsMenu();
	}

	// region Network Operations
	final void loadTubes(String result)
	{
		// An empty reply leaves the current grid untouched. A parse failure, such as a missing
		// "tubes" key, is only logged.
		if (!StringUtils.isEmpty(result))
		{
			try
			{
				JSONObject data = JsonParser.toJsonObject(result);
				String tubeItems = data.getString("tubes");
				// Each fetch replaces the list and builds a new adapter, so no entries carry over
				// from the previous load.
				tubes = JsonParser.parseUserLights(JsonParser.toJsonArray(tubeItems));
				adapter = new TubeGridAdapter(this, R.layout.tubes_grid_item_layout, tubes);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				if (tubes.isEmpty())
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
				e.printStackTrace();
			}
		}
	}
	// endregion

	// region Actionbar
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Nothing is inflated into the menu. The callback only refreshes the action bar counters,
		// and returning true lets the menu be displayed.
		checkActionBarCounters();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Every item selection is consumed without any action.
		return true;
	}
	// endregion

	// region Click Listener
	private void setListeners()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				UserLight user = (UserLight) parent.getItemAtPosition(position);
				// Creates a User only when none is selected. Otherwise the existing object keeps
				// its other fields and only gets the new uid.
				if (session.getSelectedUser() == null)
				{
					session.setSelectedUser(new User());
					session.getSelectedUser().setUid(user.getUid());
				}
				else
				{
					session.getSelectedUser().setUid(user.getUid());
				}
				Intent intent = new Intent(TubesActivity.this, UserTubeProfileAcivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}
	// endregion

	@Override
	public void onBackPressed()
	{
		// Back button pressed. Go to MapActivity.
		Intent intent = new Intent(this, MapActivity.class);
		// Back brings MapActivity to the front instead of finishing, so this activity stays in the
		// back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tubes);
		setRunningActivityClbck(activityCallback);
		session = GlobalVariable.dataManagement;
		initViews();
		setListeners();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On every return to this screen, the counter is reset before the menu refresh and the
		// fetch.
		LocalDb.resetTubeCount();
		// Registered again here, not only in onCreate, because another screen may have set its own
		// running callback while this one was in the background.
		setRunningActivityClbck(activityCallback);
		refreshMenu();
		conn.getUserTubes(connectionListener);
	}
}
