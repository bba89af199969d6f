/*
 * Shows the user's seals in a grid and lets the user pick one, set an optional gender filter, and
 * ask the server to dig the picked seal at the location passed in the intent. onCreate binds views
 * and wires listeners. Each onResume reads "loc" and requests the user's seals, and loadSeals
 * fills the grid from the response. A tap on a cell stores its poi id and name in fields that the
 * dig button later sends. handleDigResult then shows an xp notification and a toast, refreshes the
 * map and closes the screen.
 */
package com.tortador.seal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortador.R;
import com.tortador.adapter.SealGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.location.MapActivity;
import com.tortador.model.GetUserSealsRes;
import com.tortador.model.Loc;
import com.tortador.model.NotificationItem;
import com.tortador.model.ResponseXp;
import com.tortador.model.UserSealItem;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

public class DigSealActivity extends Activity {

	ServerApi api = GlobalVariable.connectionManager;
	private AppPreferences prefs = GlobalVariable.preferences;
	
	TextView emptyText;
	GridView gridView;
	private Button digButton;
	private ImageButton closeButton;
	public CheckBox femaleCheckBox;
	public CheckBox maleCheckBox;

	private SealGridAdapter adapter;
	ArrayList<UserSealItem> seals = new ArrayList<UserSealItem>();

	/**
	 * INVALID_POSITION means no cell selected yet; it is a grid position, not an index into seals.
	 */
	int selectedPosition = AdapterView.INVALID_POSITION ;
	/**
	 * Stays null until a grid cell is tapped, and the dig button refuses to send a request while
	 * it is null.
	 */
	Long poiId;
	String sealName;
	Loc loc;

	final ApiCallback sealsListener = new ApiCallback() {

		@Override
		public void onResult(String result) {
			loadSeals(result);
		}

		@Override
		public void onProgress() {
		}
	};

	/**
	 * The response is parsed before seals is cleared, so a parse failure keeps the previous list.
	 * Each item is tagged "coins", and a new adapter is built on every call. A blank result
	 * changes nothing, and exceptions are printed and swallowed.
	 */
	final void loadSeals(String result) {
		if (!StringUtils.isEmpty(result)) {
			try {
				GetUserSealsRes res = JsonParser.parseUserSeals(result);
				seals.clear();

				if (res.getSeals() != null) {
					for (UserSealItem item : res.getSeals()) {
						item.setType("coins");
						seals.add(item);
					}
				}
				adapter = new SealGridAdapter(this,R.layout.seal_grid_item_layout, seals);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Also covers a response whose seal list is null, since nothing is added then.
				if (seals.isEmpty())
					emptyText.setVisibility(View.VISIBLE);
				else
					emptyText.setVisibility(View.GONE);

			} catch (Exception e) {e.printStackTrace();}
		}
	}

	final ApiCallback xpListener = new ApiCallback() {

		@Override
		public void onResult(String result) {
			handleDigResult(result);
		}

		@Override
		public void onProgress() {
		}
	};

	

	private void bindViews() {
		gridView=(GridView)findViewById(R.id.gridView);
		digButton = (Button) findViewById(R.id.digBtn);
		closeButton =(ImageButton) findViewById(R.id.closeDigBtn);
		femaleCheckBox = (CheckBox)findViewById(R.id.onlyFemalecheckBox);
		maleCheckBox = (CheckBox)findViewById(R.id.onlyMalecheckBox);
		emptyText = (TextView) findViewById(R.id.emptyText);
	}


	/**
	 * Builds the message "+<xp>xp " plus a localized string, so an xp of 15 reads "+15xp …". A
	 * blank result closes the screen with no notification. If parsing throws, the exception is
	 * printed and the screen stays open.
	 */
	final void handleDigResult(String result) {

		if (!StringUtils.isEmpty(result)) {
			try {
				ResponseXp digResult = new Gson().fromJson(result, ResponseXp.class);
				NotificationItem item = new NotificationItem();
				item.setMessage("+" + digResult.getXp() + "xp " + getString(R.string.xp_throw_coin));
				GlobalVariable.serverKeySender.showLevelNotification(item,R.drawable.ntf_xp_sm,0);
				Toast.makeText(getApplicationContext(), sealName +" " + getString(R.string.seal_diged), Toast.LENGTH_SHORT).show();
				MapActivity.refreshMap();
				finish();
			}
			catch (Exception e) {e.printStackTrace();}
		} else {
			finish();

		}
	}

	private void setListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// getChildAt counts only the visible children, so the first visible position is
				// subtracted. For example, selectedPosition 7 with first visible 4 gives child 3.
				View element = gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());

				// the previously selected cell may no longer be on screen
				if(selectedPosition != AdapterView.INVALID_POSITION && element != null){
					element.setSelected(false);
					element.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				}

				// Highlights the tapped cell in semi-transparent white, while the old cell is
				// reset to fully transparent.
				view.setBackgroundColor(Color.parseColor("#92FFFFFF"));

				selectedPosition = position;

				UserSealItem item = (UserSealItem) parent.getItemAtPosition(position);
				poiId = item.getPoi();
				sealName = item.getDname();
			}
		});

		digButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the tri-state gender filter and the location read in onResume, and the
				// result goes to handleDigResult.
				if (poiId != null) 
					api.digSeal(poiId, genderFilter(), loc, xpListener);
				else 
					Toast.makeText(getApplicationContext(), R.string.first_choose_coin, Toast.LENGTH_SHORT).show();

			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The two boxes are kept mutually exclusive by hand: checking one unchecks the other, but
		// both may be left unchecked.
		femaleCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (maleCheckBox.isChecked()) {
					maleCheckBox.setChecked(false);
				}

			}
		});

		maleCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (femaleCheckBox.isChecked()) {
					femaleCheckBox.setChecked(false);
				}

			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dig_seal);

		bindViews();
		setListeners();
	}

	/**
	 * Runs on every return to the foreground, so the list is fetched again each time. A user id
	 * that is not numeric makes Long.parseLong throw.
	 */
	protected void onResume() {
		super.onResume();		
		loc = (Loc)getIntent().getSerializableExtra("loc");
		api.getUserSeals(Long.parseLong(prefs.getUserId()), sealsListener);

	}

	/**
	 * Returns true for female and false for male. It returns null when neither box is checked,
	 * which means no filter. Female wins if both are checked.
	 */
	public Boolean genderFilter() {

		if (femaleCheckBox.isChecked()) { return true; }
		else if (maleCheckBox.isChecked()) { return false; }
		else return null;
	}
}
