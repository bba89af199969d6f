/*
 * Displays the profile of the user held as "selected" in the shared DataManager: name, location,
 * gender, age, distance, online and friend state, two copies of the photo, and a two-tab pager.
 * onCreate inflates the layout and initData finds the views, wires the listeners and requests the
 * profile. onResume calls reloadProfile, which requests it again. Each response goes through
 * loadCallback to showProfile, which parses it, stores the parsed User back as the selected user,
 * fills the views and rebuilds the tabs. onStop clears the views and resets the pager.
 */
package com.tortador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.adapter.SocialPagerAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.messaging.PushActivity;
import com.tortador.model.User;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

public class UserProfileActivity extends BaseActivity {

	private ImageView profileImage;
	private ImageView circleImage;
	NumberFormat distanceFormat;

	DataManager session;
	String userId;
	/**
	 * Set by loadImage. The next showProfile consumes it by skipping its own image load and
	 * clearing it, while reloadProfile clears it first so the following response loads the images.
	 */
	boolean skipReload;
	ScrollView scrollView;
	String pendingId;
	TextView offlineText, onlineText, usernameText, locationText, ageText, distanceText;
	ImageView genderImage;
	private ImageButton friendButton, chatButton;
	ProgressBar imageProgress;

	public TabLayout tabLayout;
	public ViewPager viewPager;
	public SocialPagerAdapter pagerAdapter;

	ProgressDialog progressDialog;

	/**
	 * Shows the shared progress dialog while the profile request runs and dismisses it before the
	 * result is shown.
	 */
	final ApiCallback loadCallback = new ApiCallback() {

		@Override
		public void onProgress() {
			progressDialog.show();
		}

		@Override
		public void onResult(final String result) {
			progressDialog.dismiss();
			showProfile(result);
		}
	};

	/**
	 * The response content is ignored; any response marks the button as a sent request, and
	 * exceptions are printed and swallowed.
	 */
	final ApiCallback friendRequestCallback = new ApiCallback() {

		@Override
		public void onProgress() {

		}

		@Override
		public void onResult(final String result) {
			try {
				markAsFriend(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public UserProfileActivity() {
		// The English locale makes the decimal separator a dot whatever the device locale is.
		distanceFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH);
	}

	/**
	 * Up to 1000 m shows "<1km". Otherwise the distance is shown in km with at most one fraction
	 * digit rounded HALF_UP, as configured in initData. Example: 2360 gives 2.36, shown as
	 * "2.4km".
	 */
	private String formatDistance(final long distMeters) {
		if (distMeters <= 1000) {
			return "<1km";
		} else {
			return distanceFormat.format(distMeters / 1000f) + "km";
		}
	}


	private void markAsFriend(String result) {
		friendButton.setEnabled(false);
		friendButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.friend_request_two));
	}

	/**
	 * A blank response is ignored. An exception partway through leaves the views that were already
	 * set and is swallowed. A zero age or distance is shown as empty text.
	 */
	final void showProfile(String result) {
		if (StringUtils.isBlank(result)) {
			return;
		}
		try {
			User u = JsonParser.parseUser(result);
			// The parsed user replaces the selected user, so updateOnlineStatus and the button
			// handlers below read the fresh online, friend and name data.
			session.setSelectedUser(u);
			usernameText.setText(u.getDname());
			if (u.getBaseLocDesc() != null) {
				locationText.setText(u.getBaseLocDesc());
			} else {
				locationText.setText("");
			}
			if (u.isFemale()) {
				genderImage.setImageResource(R.drawable.female);
			} else {
				genderImage.setImageResource(R.drawable.male);
			}
			if (u.getAge() != 0) {
				ageText.setText(String.valueOf(u.getAge()));
			} else {
				ageText.setText("");
			}
			if (u.getDist() != 0) {
				distanceText.setText(formatDistance(u.getDist()));
			} else {
				distanceText.setText("");
			}
			if (!skipReload) {
				loadImage();
			} else {
				skipReload = false;
			}
			
			// The tabs are rebuilt on every response so the pager pages are recreated for the
			// newly loaded user.
			setupTabs();
			updateOnlineStatus();
			getSupportActionBar().setTitle(u.getDname());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshMenu() {
		invalidateOptionsMenu();
	}

	final ActivityCallback activityCallback = new ActivityCallback() {

		@Override
		public void onRefresh() {
			refreshMenu();
		}
	};

	private void setupListeners() {
		friendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conn.sendFriendRequest(friendRequestCallback, session
						.getSelectedUser().getUid());
			}
		});

		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The chat opens only when the stored token equals the fixed value that
					// UploadTask writes after a profile-photo upload; otherwise a dialog with the
					// user's name is shown instead.
					if ((preferences.getCsmToken() != null)
							&& (preferences.getCsmToken()
									.equals("4573D498A748"))) {
						// if has foto
						openChat();
					} else {
						showDialog(UserProfileActivity.this,
								getString(R.string.app_name),
								session.getSelectedUser().getDname() + " "
										+ getString(R.string.accept_message_without_foto));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Selecting a tab moves the pager. The reverse direction comes from the
		// TabLayoutOnPageChangeListener added in setupTabs.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		
		circleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Toast.makeText(getApplicationContext(), getString(R.string.click_fotos), Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}
	
	
	/**
	 * userId is refreshed before the request so that the next loadImage builds the URL for the
	 * current selected user, and skipReload is cleared so that response reloads the images.
	 */
	private void reloadProfile() {
		scrollView.pageScroll(View.FOCUS_UP);
		setRunningActivityClbck(activityCallback);
		refreshMenu();
		userId = session.getSelectedUser().getUid();
		skipReload = false;
		conn.getUserProfile(loadCallback, session
				.getSelectedUser().getUid());
	}

	private void clearViews() {
		usernameText.setText("");
		locationText.setText("");
		circleImage.setImageDrawable(null);
		profileImage.setImageDrawable(null);
		onlineText.setVisibility(View.GONE);
		offlineText.setVisibility(View.GONE);

		viewPager.setCurrentItem(0);
		// The adapter is still null if no profile response has arrived yet.
		if (pagerAdapter != null) {
			pagerAdapter.refresh();
		}
	}

	private void updateOnlineStatus() {
		if (session.getSelectedUser().isOnline()) {
			onlineText.setVisibility(View.VISIBLE);
			offlineText.setVisibility(View.GONE);
		} else {
			offlineText.setVisibility(View.VISIBLE);
			onlineText.setVisibility(View.GONE);
		}

		// The friend button stays disabled for existing friends, which matches the state
		// markAsFriend sets after a request.
		if (session.getSelectedUser().isFriend()) {
			friendButton.setEnabled(false);
			friendButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.friend_request_two));
		} else {
			friendButton.setEnabled(true);
			friendButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.friend_request_add));
		}
		
	}

	public void findViews() {

		refreshMenu();

		profileImage = (ImageView) findViewById(R.id.ivProfileImage);
		circleImage = (ImageView) findViewById(R.id.circleView);
		imageProgress = (ProgressBar) findViewById(R.id.pbLoadingForImage);
		friendButton = (ImageButton) findViewById(R.id.btnChangDetails);
		chatButton = (ImageButton) findViewById(R.id.btnChat);

		onlineText = (TextView) findViewById(R.id.isOnline);
		offlineText = (TextView) findViewById(R.id.isOffline);

		usernameText = (TextView) findViewById(R.id.usernameTxt);
		ageText = (TextView) findViewById(R.id.ageTxt);
		locationText = (TextView) findViewById(R.id.locationTxt);
		distanceText = (TextView) findViewById(R.id.distanceTextView);
		genderImage = (ImageView) findViewById(R.id.genderImg);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		// Loads the images early using the userId that initData set before calling this method.
		loadImage();

		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// The two tabs are added here, so setupTabs always sees a tab count of 2.
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.info)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.fotos)));
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	public void showDialog(final Activity activity, final String title,
			CharSequence message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}

		// Not cancelable, so only the OK button closes the dialog.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public void loadImage() {

		// The flag is set before the loads, so the next showProfile skips a second load for this
		// user.
		skipReload = true;
		try {
			final String imageUrl = StringUtils.getUserImageUrl(userId);
			// The large image is gray-scaled and square-cropped, and the progress bar is hidden on
			// both success and error.
			Picasso.with(UserProfileActivity.this).load(imageUrl).resize(size, size)
					.centerCrop().placeholder(getResources().getDrawable(R.drawable.person))
					.transform(new GrayscaleTransformation())
					.into(profileImage, new Callback() {

						@Override
						public void onError() {
							imageProgress.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess() {
							imageProgress.setVisibility(View.GONE);
						}
					});

			// The circle copy is loaded in color at a fixed 200×200 and has no progress handling.
			Picasso.with(UserProfileActivity.this).load(imageUrl)
					.placeholder(getResources().getDrawable(R.drawable.person)).resize(200, 200)
					.centerCrop().into(circleImage);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void openChat() {
		Intent intent = new Intent(UserProfileActivity.this, PushActivity.class);
		intent.putExtra("userId", session.getSelectedUser().getUid());
		intent.putExtra("userDname", session.getSelectedUser().getDname());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void setupTabs() {
		pagerAdapter = new SocialPagerAdapter(
				getSupportFragmentManager(),
				tabLayout.getTabCount());
		viewPager.setAdapter(pagerAdapter);
		// Old page listeners are removed first so repeated calls do not stack TabLayout listeners.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		pagerAdapter.refresh();
	}

	@Override
	public void onBackPressed() {
		// Because super is not called, this activity is not finished; the people screen is brought
		// forward instead.
		Intent intent = new Intent(this, PeopleActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		initData();
	}

	private void initData() {
		// Hands over activityCallback, whose onRefresh only invalidates the options menu.
		setRunningActivityClbck(activityCallback);

		pendingId = "";
		session = GlobalVariable.dataManagement;
		progressDialog = getProgess(this);
		// session must be assigned before this line, and userId before findViews, because
		// loadImage uses userId.
		userId = session.getSelectedUser().getUid();
		skipReload = false;
		// Rounding is configured before any response can reach formatDistance.
		distanceFormat.setRoundingMode(RoundingMode.HALF_UP);
		distanceFormat.setMaximumFractionDigits(1);

		findViews();
		setupListeners();

		conn.getUserProfile(loadCallback, session.getSelectedUser().getUid());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so a fresh start sends a second profile request.
		reloadProfile();
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearViews();

	}
}
