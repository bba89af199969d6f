/*
 * Startup screen that makes sure device location is on and the permission is granted, then logs in
 * automatically with stored credentials. Control runs onResume → startLocationSetup (build and
 * connect the GoogleApiClient, build the location request) → checkLocationSettings. A settings
 * result of SUCCESS, or a RESULT_OK from the resolution dialog, leads to autoLogin once a
 * permission is held. autoLogin sends the user to sign-up when nothing is stored. Otherwise the
 * login response is handled by handleLoginResponse, which saves session data, syncs the push token
 * and opens MapActivity, or falls back to SignInActivity.
 */
package com.tortador;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.location.MapActivity;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SplashScreen extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Hidden target for the profile-image load; the load only records whether the image can be
     * fetched.
     */
    ImageView profileImage;
    /**
     * Receives the response of the automatic login started by autoLogin.
     */
    final ApiCallback loginCallback = new ApiCallback() {
        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String result) {
            handleLoginResponse(result);

        }
    };
    /**
     * These request codes are how onRequestPermissionsResult and onActivityResult tell their
     * callbacks apart; they are also used as switch case labels there, so they must stay
     * compile-time constants.
     */
    public final int locationPermissionRequestCode = 200;
    public final int resolutionRequestCode = 300;
    public PendingResult<LocationSettingsResult> result;
    public LocationSettingsRequest.Builder builder;
    public LocationRequest mLocationRequest;
    public GoogleApiClient mGoogleApiClient;
    AppPreferences preferences;
    private static SplashScreen instance;
    private boolean flag=false;

    /**
     * Any failure (empty result, missing sessionId or userId, bad JSON) sends the user to
     * SignInActivity instead of the map.
     */
    private void handleLoginResponse(String result) {
        if (!StringUtils.isNullOrEmpty(result)) {
            try {
                JSONObject jobj = JsonParser.toJsonObject(result);
                preferences.setUserSession(jobj.getString("sessionId"));
                // Runs before setUserId below, so handleGcmToken still sees the previously stored
                // userId and can tell that a different account has logged in.
                handleGcmToken(jobj);
                preferences.setUserId(jobj.getString("userId"));
                // Reload the profile image unless it was loaded successfully before
                if (!AppPreferences.getCsmToken().equals("4573D498A748")) {
                    // The Picasso callbacks write the outcome into the CsmToken preference, and
                    // the check above reads it on the next login. The image is fetched only while
                    // no successful load has been recorded.
                    loadProfileImage();

                }

                Intent mainActivity = new Intent(SplashScreen.this, MapActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The "Refresh" action lets MapActivity tell a fresh login apart from other
                // launches.
                mainActivity.setAction("Refresh");
                startActivity(mainActivity);
            } catch (Exception e) {
                e.printStackTrace();
                Intent mainActivity = new Intent(SplashScreen.this, SignInActivity.class);
                startActivity(mainActivity);

            }

        } else {
            Intent mainActivity = new Intent(SplashScreen.this, SignInActivity.class);
            startActivity(mainActivity);

        }
    }

    /**
     * Both the stored email and the password must be non-empty; otherwise the user is sent to
     * SignUpActivity, so first launches land on registration rather than sign-in.
     */
    final void autoLogin() {

        if (!preferences.getUserEmail().isEmpty() && !preferences.getUserPassword().isEmpty()) {
            conn.loginWithoutLocation(preferences.getUserEmail(), preferences.getUserPassword(), loginCallback);
        } else {
            Intent signUpIntent = new Intent(SplashScreen.this, SignUpActivity.class);
            startActivity(signUpIntent);

        }
    }

    private void loadProfileImage() {
        try {
            Log.w("checkIfUserHas", "checkIfUserHasProfileFoto");
            // The image URL is built from the stored userId, so this must run after the userId has
            // been saved.
            Picasso.with(this).load(StringUtils.getProfileImageUrl(preferences.getUserId())).resize(150, 150).centerInside().into(profileImage, new Callback() {
                @Override
                public void onSuccess() {
                    Log.w("IMAGE SUCCES", "IMAGE SUCCES");
                    preferences.setCsmToken("4573D498A748");
                }

                @Override
                public void onError() {
                    Log.w("IMAGE ERROR", "IMAGE ERROR");
                    preferences.setCsmToken("84398574385");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized public void buildGoogleApiClient() {

        // Built on the application object rather than the activity, so the client does not hold a
        // reference to this screen.
        mGoogleApiClient = new GoogleApiClient.Builder(GlobalVariable.getInstance())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Three cases. First, a stored userId that is non-empty and differs from the response means
     * another account: notifications and the stored username are cleared, then the token is
     * resent. Second, if the sent flag reads "false" or is empty, the token is sent. Third, it is
     * sent only while sendGcmTokenForFirstTime is set, and the flag is cleared so this happens
     * once.
     */
    public void handleGcmToken(JSONObject jobj) {
        try {
            if (!(preferences.getUserId() == null || preferences.getUserId().isEmpty() || preferences.getUserId().equals(jobj.getString("userId")))) {
                Log.w("checkForGcmToken", "LOGIN WITH OTHER USER");
                preferences.setUserId(jobj.getString("userId"));
                LocalDb.clearNotifications();
                preferences.setUserUsername("");
                GlobalVariable.sendKey(AppPreferences.getGcmToken());
            } else if (AppPreferences.getSentTokenToServer().equals("false") || AppPreferences.getSentTokenToServer() == null || AppPreferences.getSentTokenToServer().isEmpty()) {
                Log.w("checkForGcmToken", "NO TOKEN SEND TO SERVER");
                preferences.setUserId(jobj.getString("userId"));
                GlobalVariable.sendKey(AppPreferences.getGcmToken());
            } else {
                // Cleared before sending, so a later login reaches this branch without resending.
                if (sendGcmTokenForFirstTime) {

                    Log.w("checkForGcmToken", "SENDING TOKEN TO SERVER FOR FIRST TIME");
                    sendGcmTokenForFirstTime = false;
                    preferences.setUserId(jobj.getString("userId"));
                    GlobalVariable.sendKey(AppPreferences.getGcmToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates every 10 * 1000 = 10000 ms, but accepts them as often as every 5000 ms. The builder
     * is stored so checkLocationSettings can reuse it.
     */
    protected void createLocationRequest() {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest()
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(5 * 1000) // 5 seconds, in milliseconds
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        builder = new LocationSettingsRequest.Builder();
        // Asks Play services to always show the enable-location dialog when a resolution is
        // needed.
        builder.setAlwaysShow(true);
        builder.addLocationRequest(mLocationRequest);

    }

    /**
     * Needs builder and mGoogleApiClient from startLocationSetup, and onResume calls that method
     * first. The result arrives on a callback, so login happens later, not inside this call.
     */
    public void checkLocationSettings() {
        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // A permission request is made only when neither fine nor coarse location
                        // is granted; either one is enough to go on to autoLogin.
                        if (ActivityCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
                            Log.w("getLocation", "SUCCESS if");

                        } else {
                            Log.w("getLocation", "SUCCESS");
                            autoLogin();

                        }
                        break;

                    // The user's answer comes back through onActivityResult with
                    // resolutionRequestCode.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        Log.w("getLocation", "RESOLUTION_REQUIRED");

                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(SplashScreen.this, resolutionRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            Toast.makeText(SplashScreen.this, getString(R.string.open_location), Toast.LENGTH_LONG).show();
                        }
                        break;
                    // No dialog and no login here, so the screen stays as it is.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.w("getLocation", "SETTINGS_CHANGE_UNAVAILABLE");
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Reuses an existing client and connects it only if it is not connected yet, so repeated calls
     * from onCreate and onResume do not build a second client.
     */
    public void startLocationSetup() {
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        createLocationRequest();

    }


    /**
     * Only resolutionRequestCode is handled; other request codes fall through with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case resolutionRequestCode: {
                switch (resultCode) {
                    // onActivityResult: GET_ENABLING_LOCATION_UPDATES_FROM_USER_PERMISSION_MESSAGE
                    case Activity.RESULT_OK:
                        Log.w("onActivityResult", "RESULT_OK");
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);

                        } else {
                            Log.w("RESULT_OK else", "RESULT_OK else");
                            autoLogin();

                        }
                        break;
                    // onActivityResult: REFUSE_ENABLING_LOCATION_UPDATES_FROM_USER_PERMISSION_MESSAGE
                    case Activity.RESULT_CANCELED:
                        Log.w("onActivityResult", "RESULT_CANCELED");
                        Toast.makeText(this, getString(R.string.open_location), Toast.LENGTH_LONG).show();
                        // Asks again straight away, so the enable-location prompt comes back until
                        // the user accepts.
                        checkLocationSettings();
                        break;
                }
                break;
            }
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.w("SplashScreen", "Location Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once, without waiting.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the reference doc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.w("SplashScreen", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ripple animation plays while the location checks and login run in the background.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();
        instance = this;
        preferences = GlobalVariable.preferences;
        profileImage = (ImageView) findViewById(R.id.imageViewForProfileCheck);

        RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        startLocationSetup();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnects while the screen is hidden; onResume connects again through
        // startLocationSetup.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case locationPermissionRequestCode: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.w("Permision Given", "Permision Given");

                } else {

                    Log.w("Permision denied", "Permision denied");

                }
                return;

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the permission or settings dialogs,
        // so the settings check and a possible autoLogin are repeated.
        startLocationSetup();
        checkLocationSettings();
    }
}
