/*
 * Shows one photo in one of two modes, held in useLocalFoto. Local mode takes the shared
 * DataManager's current Foto and shows four like-category buttons with counts and a likes list.
 * Remote mode loads a URL passed as the "imageUrl" extra at full height, with the buttons hidden.
 * onCreate and onNewIntent read the extra and call loadFoto, which picks the mode and reads the
 * Like entries. loadFoto then calls updateViews to bind views, load the image with Picasso and
 * show or hide the list fragment, and wires the click listeners only in local mode. The zoom
 * attacher is created on the first successful image load and updated on later ones.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortador.connection.ApiCallback;
import com.tortador.model.Foto;
import com.tortador.model.Like;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FotoViewer extends BaseActivity {

	TextView sexyCountText;
	TextView fitnessCountText;
	TextView elegantCountText;
	TextView fashionCountText;

	ImageView imageView;
	ImageButton sexyButton;
	ImageButton elegantButton;
	ImageButton fitnessButton;
	ImageButton fashionButton;
	Button stylersButton;

	Like sexyLike;
	Like fitnessLike;
	Like elegantLike;
	Like fashionLike;

	ProgressBar progressBar;
	ScrollView scrollView;

	Foto foto;

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	LikesFragment listFragment;

	/**
	 * Pixel heights computed in onCreate from 600 dp and 350 dp. The full height is used for a
	 * remote image; the small height leaves room for the like buttons and the list.
	 */
	int fullHeight;
	int smallHeight;

	private String imageUrl;
	private boolean useLocalFoto;

	PhotoViewAttacher photoView;


	/**
	 * Passed to every likeFoto call. Its handlers are empty, so the server reply never changes the
	 * counts on screen.
	 */
	final ApiCallback connectionCallback = new ApiCallback() {

		@Override
		public void onResult(final String result) {

		}

		@Override
		public void onProgress() {

		}
	};

	/**
	 * Registered as the running activity callback so a global refresh rebuilds this activity's
	 * options menu.
	 */
	final ActivityCallback activityCallback = new ActivityCallback() {

		@Override
		public void onRefresh() {
			refreshMenu();
		}
	};

	/**
	 * Scales dp by densityDpi / 160 in integer arithmetic. Multiplying first keeps precision, and
	 * any remainder is truncated. For example, 350 dp at 480 dpi gives 480 * 350 / 160 = 1050 px.
	 */
	public static int dpToPx(final int dp, final DisplayMetrics metrics) {
		return metrics.densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT;
	}

	//-------------------------------------------------------------------------------------------
	// Menu section
	//-------------------------------------------------------------------------------------------

	final void refreshMenu() {
		invalidateOptionsMenu();
	}

	//-------------------------------------------------------------------------------------------
	// Views section
	//-------------------------------------------------------------------------------------------

	private void initFragments() {
		fragmentManager = getSupportFragmentManager();
		listFragment = new LikesFragment();
	}

	/**
	 * A new transaction is begun on each call because a committed one cannot be reused. Remote
	 * mode hides the likes list. Local mode puts listFragment into the R.id.listFragment
	 * container, replacing any LikesFragment the stylers button put there.
	 */
	private void showListFragment() {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (!useLocalFoto) {
			fragmentTransaction.hide(listFragment);
		} else {
			fragmentTransaction.replace(R.id.listFragment, listFragment);
			fragmentTransaction.show(listFragment);
		}
		fragmentTransaction.commit();
	}


	//-------------------------------------------------------------------------------------------
	// Data section
	//-------------------------------------------------------------------------------------------

	public void loadFoto() {
		// A null or empty extra selects local mode.
		if (imageUrl == null || imageUrl.isEmpty()) {
			useLocalFoto = true;
		} else {
			useLocalFoto = false;
		}

		if (useLocalFoto) {
			DataManager data = GlobalVariable.dataManagement;

			foto = data.getCurrentFoto();

			// These keys must match the category strings sent in likeFoto. A missing key gives a
			// null Like, shown as 0 with its button enabled.
			elegantLike = foto.getLikesMap().get("elegant");
			sexyLike = foto.getLikesMap().get("sexy");
			fashionLike = foto.getLikesMap().get("fashion");
			fitnessLike = foto.getLikesMap().get("fitness");
		}

		updateViews();
		if (useLocalFoto) {
			// Listeners are set only in local mode because they need foto's id; in remote mode the
			// buttons are hidden anyway.
			setButtonListeners();
		}
	}

	// updating views
	public void updateViews() {
		getSupportActionBar().setIcon(R.drawable.in_fotoviewer);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The spinner stays until Picasso's onSuccess hides it; onError leaves it visible.
		progressBar.setVisibility(View.VISIBLE);

		// Views are looked up on each call. onNewIntent relies on the first call from onCreate
		// having assigned scrollView.
		imageView = (ImageView) findViewById(R.id.image);
		sexyButton = (ImageButton) findViewById(R.id.sexyButton);
		elegantButton = (ImageButton) findViewById(R.id.elegantButton);
		fitnessButton = (ImageButton) findViewById(R.id.fitnessButton);
		fashionButton = (ImageButton) findViewById(R.id.fashionButton);
		stylersButton = (Button) findViewById(R.id.stylersBtn);
		sexyCountText = (TextView) findViewById(R.id.sexyCnt);
		fitnessCountText = (TextView) findViewById(R.id.fitnessCnt);
		elegantCountText = (TextView) findViewById(R.id.elegantCnt);
		fashionCountText = (TextView) findViewById(R.id.fashionCnt);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		if (useLocalFoto) {
			// The layout params height is changed in place and takes effect on the next layout
			// pass.
			imageView.getLayoutParams().height = smallHeight;
			// A reused viewer may come from remote mode, which hides these.
			sexyButton.setVisibility(View.VISIBLE);
			elegantButton.setVisibility(View.VISIBLE);
			fitnessButton.setVisibility(View.VISIBLE);
			fashionButton.setVisibility(View.VISIBLE);
			stylersButton.setVisibility(View.VISIBLE);

			sexyCountText.setVisibility(View.VISIBLE);
			fitnessCountText.setVisibility(View.VISIBLE);
			elegantCountText.setVisibility(View.VISIBLE);
			fashionCountText.setVisibility(View.VISIBLE);

			// ---------------------------------------------------------
			if (sexyLike != null) {
				// A closed Like shows its plain count with the button disabled. An open Like shows
				// the count with a plus sign and the button enabled, for example count 4 shows
				// "+4". A missing Like shows "0" with the button enabled. The same pattern repeats
				// for the other three categories.
				if (!sexyLike.isOpen()) {
					sexyButton.setEnabled(false);
					sexyCountText.setText(String.valueOf(sexyLike.getCnt()));
				} else {
					sexyButton.setEnabled(true);
					sexyCountText.setText("+" + sexyLike.getCnt());
				}
			} else {
				sexyCountText.setText("0");
				sexyButton.setEnabled(true);
			}
			// ---------------------------------------------------------
			if (elegantLike != null) {
				if (!elegantLike.isOpen()) {
					elegantButton.setEnabled(false);
					elegantCountText.setText(String.valueOf(elegantLike.getCnt()));
				} else {
					elegantButton.setEnabled(true);
					elegantCountText.setText("+" + elegantLike.getCnt());
				}
			} else {
				elegantButton.setEnabled(true);
				elegantCountText.setText("0");
			}
			// ---------------------------------------------------------
			if (fitnessLike != null) {
				if (!fitnessLike.isOpen()) {
					fitnessButton.setEnabled(false);
					fitnessCountText.setText(String.valueOf(fitnessLike.getCnt()));
				} else {
					fitnessButton.setEnabled(true);
					fitnessCountText.setText("+" + fitnessLike.getCnt());
				}
			} else {
				fitnessButton.setEnabled(true);
				fitnessCountText.setText("0");
			}
			// ---------------------------------------------------------
			if (fashionLike != null) {
				if (!fashionLike.isOpen()) {
					fashionButton.setEnabled(false);
					fashionCountText.setText(String.valueOf(fashionLike.getCnt()));
				} else {
					fashionButton.setEnabled(true);
					fashionCountText.setText("+" + fashionLike.getCnt());
				}
			} else {
				fashionButton.setEnabled(true);
				fashionCountText.setText("0");
			}
			// ---------------------------------------------------------

			Picasso.with(this).load(useLocalFoto ? StringUtils.getFotoUrl(String.valueOf(foto.getFotoId())) : imageUrl).resize(size, size).into(imageView, new Callback() {

				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);

					// The attacher is created once, on the first successful load; later loads call
					// update so zoom fits the new drawable.
					if (photoView != null) {
						photoView.update();
					} else {
						photoView = new PhotoViewAttacher(imageView);
					}
				}

				@Override
				public void onError() {
				}
			});
			// ---------------------------------------------------------
		} else {
			sexyButton.setVisibility(View.GONE);
			elegantButton.setVisibility(View.GONE);
			fitnessButton.setVisibility(View.GONE);
			fashionButton.setVisibility(View.GONE);
			stylersButton.setVisibility(View.GONE);

			sexyCountText.setVisibility(View.GONE);
			fitnessCountText.setVisibility(View.GONE);
			elegantCountText.setVisibility(View.GONE);
			fashionCountText.setVisibility(View.GONE);

			// Remote mode uses the taller image and scrolls to half of the scroll view's bottom
			// coordinate. Its image loads without a resize.
			imageView.getLayoutParams().height = fullHeight;
			scrollView.scrollTo(0, scrollView.getBottom() / 2);

			Picasso.with(this).load(useLocalFoto ? StringUtils.getFotoUrl(String.valueOf(foto.getFotoId())) : imageUrl).into(imageView, new Callback() {

				@Override
				public void onSuccess() {

					progressBar.setVisibility(View.GONE);

					if (photoView != null) {
						photoView.update();
					} else {
						photoView = new PhotoViewAttacher(imageView);
					}
				}

				@Override
				public void onError() {
				}
			});
		}
		showListFragment();
	}


	/**
	 * Each button sends a like for its category, then shows the count plus one locally without
	 * waiting for the reply. For example, a Like with count 4 shows 5 and a missing Like shows 1.
	 * The buttons stay enabled, and repeated taps send the request again while the text keeps that
	 * same value.
	 */
	public void setButtonListeners() {
		//// sexy
		sexyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				conn.likeFoto(connectionCallback, foto.getFotoId(), "sexy");
				// String.valueOf receives either the int sum or the string "1"; both render as the
				// same digits.
				sexyCountText.setText(String.valueOf(sexyLike != null ? sexyLike.getCnt() + 1 : "1"));
			}
		});
		//// elegant
		elegantButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				conn.likeFoto(connectionCallback, foto.getFotoId(), "elegant");
				elegantCountText.setText(String.valueOf(elegantLike != null ? elegantLike.getCnt() + 1 : "1"));
			}
		});
		//// fitness
		fitnessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				conn.likeFoto(connectionCallback, foto.getFotoId(), "fitness");
				fitnessCountText.setText(String.valueOf(fitnessLike != null ? fitnessLike.getCnt() + 1 : "1"));
			}
		});
		//// fashion
		fashionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				conn.likeFoto(connectionCallback, foto.getFotoId(), "fashion");
				fashionCountText.setText(String.valueOf(fashionLike != null ? fashionLike.getCnt() + 1 : "1"));
			}
		});
		//// stylers btn
		stylersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Puts a new LikesFragment, not the listFragment field, into the list container. A
				// later showListFragment in local mode replaces it with listFragment again.
				FragmentTransaction listTransaction = getSupportFragmentManager().beginTransaction();
				listTransaction.replace(R.id.listFragment, new LikesFragment());
				listTransaction.commit();
			}
		});

	}


	//-------------------------------------------------------------------------------------------
	// Activity
	//-------------------------------------------------------------------------------------------


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foto_viewer);
		// Registers the callback so a global refresh reaches this activity.
		setRunningActivityClbck(activityCallback);

		imageUrl = getIntent().getStringExtra("imageUrl");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		final Display screen = getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		screen.getMetrics(outMetrics);

		// The heights are computed before loadFoto because updateViews applies them.
		fullHeight = dpToPx(600, outMetrics);
		smallHeight = dpToPx(350, outMetrics);

		// initFragments must run before loadFoto, since showListFragment at the end of updateViews
		// uses fragmentManager and listFragment.
		initFragments();

		loadFoto();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Returns to the top for the new photo. scrollView is already set because onCreate ran
		// updateViews.
		scrollView.fullScroll(View.FOCUS_UP);

		// Re-registers the callback as this existing instance comes back to the front.
		setRunningActivityClbck(activityCallback);
		refreshMenu();
		imageUrl = "";
		// A missing extra gives null, which loadFoto treats as local mode.
		imageUrl = intent.getStringExtra("imageUrl");
		loadFoto();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
