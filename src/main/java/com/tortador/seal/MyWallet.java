/*
 * Shows the user's coins in a grid. Each onResume requests the user's seals from the server.
 * loadWallet lists regular seals tagged "coins" followed by emeralds tagged "emerald coins", then
 * reveals the coins panel with a bounce animation. The back key runs the default handling and then
 * hides that panel.
 */
package com.tortador.seal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.tortador.R;
import com.tortador.adapter.SealGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.GetUserSealsRes;
import com.tortador.model.Loc;
import com.tortador.model.UserSealItem;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

public class MyWallet extends Activity {

	private ServerApi api = GlobalVariable.connectionManager;
	private AppPreferences prefs = GlobalVariable.preferences;

	TextView emptyText;
	private GridView gridView;
	FrameLayout coinsLayout;
	private SealGridAdapter sealAdapter;

	Loc loc;

	ArrayList<UserSealItem> seals = new ArrayList<UserSealItem>();

	private void bindViews() {
		gridView = (GridView)findViewById(R.id.gridView);
		emptyText = (TextView) findViewById(R.id.emptyText);
		coinsLayout = (FrameLayout)findViewById(R.id.coinsLayout);
	}

	final ApiCallback listener = new ApiCallback() {

		@Override
		public void onResult(String result) {
			loadWallet(result);
		}

		@Override
		public void onProgress() {
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, so the panel is hidden as the screen goes away.
		coinsLayout.setVisibility(View.GONE);
	}

	/**
	 * Regular seals always come before emeralds in the grid. A blank result does nothing. A parse
	 * failure is printed before the panel is revealed, so the panel is not shown by this call.
	 */
	final void loadWallet(String result) {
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
				if (res.getEmeralds() != null) {
					for (UserSealItem item : res.getEmeralds()) {
						item.setType("emerald coins");
						seals.add(item);
					}
				}
				sealAdapter = new SealGridAdapter(this,R.layout.seal_grid_item_layout, seals);
				gridView.setAdapter(sealAdapter);
				sealAdapter.notifyDataSetChanged();

				if (seals.isEmpty())
					emptyText.setVisibility(View.VISIBLE);
				else
					emptyText.setVisibility(View.GONE);
				// Reached only after a successful parse, so the panel appears only once data has
				// loaded, even when the list is empty.
				coinsLayout.setVisibility(View.VISIBLE);

				YoYo.with(Techniques.BounceInUp).duration(1000).playOn(coinsLayout);

			} catch (Exception e) {e.printStackTrace();}

		}
	}
	
	private void initialize() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		bindViews();
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		loc = (Loc)getIntent().getSerializableExtra("loc");
		// Refetches on every resume, and a user id that is not numeric makes Long.parseLong throw.
		api.getUserSeals(Long.parseLong(prefs.getUserId()), listener);
	}


}
