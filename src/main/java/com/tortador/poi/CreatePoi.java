/*
 * Collects a title, description and radius for a new poi, checks them together with two photo ids
 * held in GlobalVariable.dataManagement, and sends them through the shared ServerApi. onCreate
 * reads the location, empties both photo ids and then builds the views, so each visit starts with
 * no photos chosen. Tapping either image opens an uploader activity, and onResume redraws the
 * previews from whatever ids it stored. When the server answers with a non-empty result, the
 * screen shows a toast, clears the ids and finishes.
 */
package com.tortador.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.R;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.Loc;
import com.tortador.model.PoiOrSeal;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Screen that builds a new poi at the location passed in the "loc" extra, with two photos whose
 * ids are kept in GlobalVariable.dataManagement as its main foto id and logo id.
 */
public class CreatePoi extends Activity {

	EditText titleEdit;
	EditText descriptionEdit;
	EditText radiusEdit;
	private TextView coordsTxt;
	private ImageView poiImage;
	private ImageView logoImage;
	private TextView addFotoUpTxt;
	private TextView addFotoDownTxt;
	private Button createBtn;
	private PoiOrSeal selectedPoiOrSeal;

	Loc loc;
	String title = "";
	String description = "";
	/**
	 * Replaced by the parsed field value on every tap of the create button.
	 */
	int radius = 100;

	/**
	 * Read from GlobalVariable when this activity object is constructed, so it holds whichever
	 * connection manager exists at that moment.
	 */
	ServerApi poiConnection = GlobalVariable.connectionManager;

	/**
	 * Exceptions from onPoiCreated are caught and printed, so a failure there leaves the screen
	 * open. onProgress does nothing.
	 */
	final ApiCallback callback = new ApiCallback() {

		@Override
		public void onProgress() {
		}

		@Override
		public void onResult(String result) {

			try {
				onPoiCreated(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.emailTextFieldSignUp);
		descriptionEdit = (EditText) findViewById(R.id.usernameTxt);
		radiusEdit = (EditText) findViewById(R.id.passwordTextViewSignUp);
		coordsTxt = (TextView) findViewById(R.id.confirmPasswordTextField);

		createBtn = (Button) findViewById(R.id.signUp_ButtonSignUp);
		poiImage = (ImageView) findViewById(R.id.poiCenterImg);
		logoImage = (ImageView) findViewById(R.id.logoImg);
		addFotoUpTxt = (TextView) findViewById(R.id.addFotoTxtUp);
		addFotoDownTxt = (TextView) findViewById(R.id.addFotoTxtDown);

		// Shows longitude first, then latitude, separated by a space; loc comes from onCreate,
		// which reads it before calling initViews.
		coordsTxt.setText(String.valueOf(loc.getLon()) + " " + String.valueOf(loc.getLat()));

		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				title = titleEdit.getText().toString().trim();
				description = descriptionEdit.getText().toString().trim();
				// An empty or blank field gives 0; text that is not a number gives the radius error.
				try {
					radius = radiusEdit.getText().toString().trim().isEmpty() ? 0 : Integer.valueOf(radiusEdit.getText().toString()
							.trim());
				} catch (NumberFormatException e) {
					radiusEdit.setError(getString(R.string.rad_validation));
					return;
				}

				// The checks run in order and only the first failure is flagged; for example, an
				// empty title with radius 2000 marks only the title field.
				if (title == null || title.isEmpty()) {
					titleEdit.setError(getString(R.string.fill_this_field));

				} else if (description == null || description.isEmpty()) {
					descriptionEdit.setError(getString(R.string.fill_this_field));

				} else if (radius == 0) {
					radiusEdit.setError(getString(R.string.fill_this_field));

				} else if (radius > 1000) {
					radiusEdit.setError(getString(R.string.rad_validation));

				} else if (GlobalVariable.dataManagement.getMainFotoId().isEmpty()
						|| GlobalVariable.dataManagement.getLogoId().isEmpty()) {
					Toast.makeText(getApplicationContext(), getString(R.string.add_fotos_validation), Toast.LENGTH_LONG)
							.show();

				} else {
					// The server's reply reaches onPoiCreated through callback.
					poiConnection.createPoi(title, description, radius, loc,
							Long.parseLong(GlobalVariable.dataManagement.getMainFotoId()),
							Long.parseLong(GlobalVariable.dataManagement.getLogoId()), callback);
				}
			}
		});

		poiImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CreatePoi.this, MainFotoUploaderForZoneActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the uploader forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CreatePoi.this, LogoFotoUploaderForZoneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		updateFotoPreviews();
	}// end initViews

	final void onPoiCreated(String result) {
		// A null or empty result is ignored, leaving the form and the chosen photos as they are.
		if (!StringUtils.isNullOrEmpty(result)) {
			try {
				Toast.makeText(getApplicationContext(), getString(R.string.poi_created), Toast.LENGTH_SHORT).show();
				clearFotoSelection();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns each label green only when its id is set. Both images are loaded in any case, showing
	 * their placeholder while loading. Memory and network caching are off, so a new photo stored
	 * under an id is fetched again rather than shown from cache.
	 */
	private void updateFotoPreviews() {

		if (!GlobalVariable.dataManagement.getMainFotoId().isEmpty()) {
			addFotoUpTxt.setText(getString(R.string.foto_ok));
			addFotoUpTxt.setTextColor(getResources().getColor(R.color.ligh_green));
		}
		if (!GlobalVariable.dataManagement.getLogoId().isEmpty()) {
			addFotoDownTxt.setText(getString(R.string.foto_ok));
			addFotoDownTxt.setTextColor(getResources().getColor(R.color.ligh_green));
		}

		Picasso.with(this).load(StringUtils.toFotoUrl(GlobalVariable.dataManagement.getMainFotoId()))
				.resize(200, 200).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
				.placeholder(getResources().getDrawable(R.drawable.poi_placeholder)).into(poiImage);

		Picasso.with(this).load(StringUtils.toFotoUrl(GlobalVariable.dataManagement.getLogoId()))
				.resize(100, 100).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
				.placeholder(getResources().getDrawable(R.drawable.coin_m)).into(logoImage);
	}

	/**
	 * The ids live in shared global state, so clearing them also affects any other screen that
	 * reads them.
	 */
	private void clearFotoSelection() {
		GlobalVariable.dataManagement.setMainFotoId("");
		GlobalVariable.dataManagement.setLogoId("");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Clearing after finish still runs, because finish only schedules the activity's end.
		clearFotoSelection();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_poi);

		loc = (Loc) getIntent().getSerializableExtra("loc");
		selectedPoiOrSeal = (PoiOrSeal) getIntent().getSerializableExtra("selectedPoiOrSeal");
		// Clearing before initViews makes the first preview start from empty ids.
		clearFotoSelection();
		initViews();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Refreshes after returning from an uploader activity, which may have stored new ids.
		updateFotoPreviews();
	}
}
