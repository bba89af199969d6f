/*
 * Runs a timed tapping game: the user taps the seal photo to drain a power bar before a time bar
 * runs out. The countdown runnable reposts itself on a Handler every 100 ms and lowers time by one
 * from 100. On each tick, time is checked first: below zero closes the screen, otherwise power
 * below zero calls submitLoot, which has MapActivity loot the seal. onResume reads the seal,
 * location and levels from the intent and sets the starting power from them. onDestroy removes the
 * pending tick.
 */
package com.tortador.seal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.tortador.R;
import com.tortador.connection.ServerApi;
import com.tortador.location.MapActivity;
import com.tortador.model.Loc;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.Sealvl;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class LootSealActivity extends Activity  {

	private ServerApi api = GlobalVariable.connectionManager;
	private AppPreferences prefs = GlobalVariable.preferences;

	Sealvl level;
	PoiOrSeal poi;
	Loc loc;
	CircularSeekBar powerBar;
	CircularSeekBar timeBar;
	TextView poiNameText;
	TextView levelText;
	ImageView sealPhoto;
	
	/**
	 * e raised to 1 minus userLvl/sealLvl, which scales the starting power of 20.
	 */
	double levelFactor;

	Handler handler;
	/**
	 * Placeholder values that onResume replaces for power. Time counts down from 100 in steps of
	 * one per tick.
	 */
	float power = 100;
	float time = 100;

	/**
	 * Starting at 100, time reaches -1 after 101 ticks, and the 102nd tick closes the screen,
	 * about 10.2 s after the start. Power is only checked on a tick, so looting happens up to 100
	 * ms after the tap that drains the bar.
	 */
	private Runnable countdown = new Runnable(){
		public void run() {
			
			if (time < 0) {
				closeScreen();			
			} else if (power < 0) {
				submitLoot();
			} else {
				time -= 1;
				timeBar.setProgress(time);
				handler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}

	private void bindViews() {
		sealPhoto = (ImageView) findViewById(R.id.sealFoto);
		powerBar = (CircularSeekBar) findViewById(R.id.seek_bar_power);
		timeBar = (CircularSeekBar) findViewById(R.id.seek_bar_time);
		timeBar.setMax(100);
		timeBar.setProgress(100);
		poiNameText = (TextView) findViewById(R.id.poiNameTxt);
		levelText = (TextView) findViewById(R.id.sealvlTxt);
		handler = new Handler();
	}

	private void setListeners() {

		powerBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(CircularSeekBar seekBar, float progress,
					boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
			}

		});

		timeBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(CircularSeekBar arg0) {
			}

			@Override
			public void onProgressChanged(CircularSeekBar arg0, float arg1, boolean arg2) {
			}

			@Override
			public void onStopTrackingTouch(CircularSeekBar arg0) {

			}
		});			

		sealPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a starting power of 20, the 21st tap brings it to -1, which the next tick
				// treats as drained.
				power -= 1;
				powerBar.setProgress(power);
				YoYo.with(Techniques.Shake).duration(300).playOn(findViewById(R.id.sealFoto));
			}
		});
	}

	public void startCountdown() {
		handler.postDelayed(countdown, 100);
	}

	public void closeScreen() {
		finish();
	}

	public void submitLoot() {
		// Stops further taps from changing power while the screen closes.
		sealPhoto.setClickable(false);
		MapActivity.lootSeal(poi.getUid(), loc);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loot_seal);
		bindViews();
		setListeners();
		// Posted here, before onResume sets power, but the first tick runs 100 ms later.
		startCountdown();
	}

	@Override
	protected void onDestroy() {
		// Without this, the self-reposting runnable would keep ticking after the activity is
		// destroyed.
		handler.removeCallbacks(countdown);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// All three extras must be present, because poi and level are dereferenced right away.
		poi = (PoiOrSeal) getIntent().getSerializableExtra("selectedPoiOrSeal");
		loc = (Loc) getIntent().getSerializableExtra("loc");
		level = (Sealvl)getIntent().getSerializableExtra("lvl");
		
		poiNameText.setText(poi.getDname());
		levelText.setText("level: " + String.valueOf(level.getSealLvl()));
		
		// The cast makes the division floating, so 1/2 gives 0.5 and not 0. Equal levels give e^0
		// = 1 and power 20. User level 2 against seal level 1 gives about 0.37, or power 7.4. User
		// level 1 against seal level 2 gives about 1.65, or power 33.
		levelFactor = Math.exp(1-((double)level.getUserLvl() / level.getSealLvl()));
		power = (float)(levelFactor*20);
		powerBar.setMax(power);
		powerBar.setProgress(power);
		
		Log.w("lvlDifFactor", String.valueOf((float)levelFactor));
		
		YoYo.with(Techniques.FlipInX).duration(1000).playOn(findViewById(R.id.sealFoto));

		Picasso.with(this)
		.load(StringUtils.getFotoUrl(poi.getFid()))
		.placeholder(getResources().getDrawable(R.drawable.poi_placeholder))
		.resize(160, 160)
		.centerCrop()
		.into(sealPhoto);

	}	
}
