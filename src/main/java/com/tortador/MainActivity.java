/*
 * Waits for a local broadcast that marks the end of push registration, shows a spinner until it
 * arrives, then reports whether the token reached the server. That result is read from stored
 * preferences. The receiver is registered in onCreate and onResume through registerReceiverOnce
 * and unregistered in onPause. isRegistered stops the onCreate-then-onResume sequence from
 * registering it twice. onCreate also checks Google Play services, either showing a resolution
 * dialog or closing the activity.
 */
package com.tortador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tortador.utils.GlobalVariable;

public class MainActivity extends BaseActivity {

	//widgets
	ProgressBar progressBar;
	TextView infoText;

	private BroadcastReceiver receiver;
	/**
	 * True while the receiver is registered. onPause clears it so onResume registers the receiver
	 * again.
	 */
	private boolean isRegistered;

	//------------------------------------------------------------------------------------------------
	// utilities
	//------------------------------------------------------------------------------------------------

	// dynamically register one time
	private void registerReceiverOnce(){
		if(!isRegistered){
			// The action string comes from preferences, so the sender must broadcast with that
			// same action.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(GlobalVariable.preferences.getRegistrationComplete()));
			isRegistered=true;
		}
	}
	//---------------------------------------------------------------------------------------------
	// Check the device to make sure it has the Google Play Services APK. If
	// it doesn't, display a dialog that allows users to download the APK from
	// the Google Play Store or enable it in the device's system settings.

	private boolean checkPlayServices() {
		boolean isSupport = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Either way the method returns false. A resolvable problem shows the service's dialog and
		// keeps the activity open, while an unresolvable one is logged and the activity finishes.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, 9000)
											.show();
			} else {
				Log.w("FotoUploadActivity", "This device is not supported.");
				finish();
			}
			isSupport = false;
		}
		return isSupport;
	}


	//------------------------------------------------------------------------------------------------
	// Activity
	//------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Log.i("FotoUploadActivity", "Started");

		progressBar = (ProgressBar) findViewById(R.id.registrationProgressBar);


		// The receiver is created before registerReceiverOnce runs, because registration passes
		// this field.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				progressBar.setVisibility(View.GONE);
				// Only the exact string "true" counts as sent; any other stored value shows the
				// error message.
				boolean sentToken = GlobalVariable.preferences.getSentTokenToServer().equals("true");
				if (sentToken) {
					infoText.setText(getString(R.string.gcm_send_message));
				} else {
					infoText.setText(getString(R.string.token_error_message));
				}
			}
		};

		infoText = (TextView) findViewById(R.id.informationTextView);

		registerReceiverOnce();

		// The check's result is not used further; the method itself shows the dialog or finishes
		// the activity.
		if (checkPlayServices()) {}

	}

	@Override
	public void onPause() {
		// Unregistering in onPause means no broadcast is delivered while paused. A broadcast sent
		// then is missed, and the spinner keeps showing after resume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		isRegistered = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiverOnce();
	}
}
