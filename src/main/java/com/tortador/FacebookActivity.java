/*
 * Signs the user in through Facebook, then into the app's own backend. onCreate configures
 * SimpleFacebook, builds the listeners and starts the login. When Facebook login succeeds the
 * profile is fetched, and the stored email decides the path. A new or different email goes through
 * beginRegister, commitRegister, then login; a matching email logs in directly. A successful login
 * stores the session and user id and opens either the tutorial or the map. Failures along the way
 * show a toast and open SignInActivity. Profile fields are kept in instance fields so each later
 * callback can read them.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.location.MapActivity;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.tortador.utils.TutorialActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import org.json.JSONObject;

import java.util.List;

public class FacebookActivity extends BaseActivity {

    SimpleFacebook facebookApi;
    SimpleFacebookConfiguration facebookConfig;
    Profile.Properties profileProperties;
    OnProfileListener profileListener;
    OnLoginListener loginListener;
    String TAG = "FacebookActivity";
    /**
     * These permissions are requested at login; a user can decline some, but the declined list is
     * not checked in onLogin.
     */
    Permission[] permissions = new Permission[]{
            Permission.USER_PHOTOS,
            Permission.EMAIL,
            Permission.PUBLISH_ACTION
    };

    /**
     * Empty until profileListener.onComplete fills them; registerCallback, onRegistered and the
     * login calls all read these shared values.
     */
    String email = "";
    String fullName = "";
    String userId = "";
    String pictureUrl = "";
    boolean isFemale;

    public void initFacebook() {
        getSupportActionBar().hide();
        facebookApi = SimpleFacebook.getInstance(FacebookActivity.this);
        facebookConfig = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setNamespace("")
                .setPermissions(permissions)
                .build();

        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        // Requests a 350 by 350 square profile picture.
        int COVER_PIC = 350;
        pictureAttributes.setHeight(COVER_PIC);
        pictureAttributes.setWidth(COVER_PIC);
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

        // Only these profile fields are requested, and they are exactly the ones read in
        // onComplete.
        profileProperties = new Profile.Properties.Builder()
                .add("id")
                .add("first_name")
                .add("last_name")
                .add("email")
                .add("gender")
                .add("picture", pictureAttributes)
                .build();

        // The configuration must be set before facebookApi.login runs in onCreate.
        SimpleFacebook.setConfiguration(facebookConfig);
    }

    public void initListeners() {
        loginListener = new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions,
                          List<Permission> declinedPermissions) {
                Log.w(TAG, "Logged in");
                // profileListener is assigned after loginListener inside initListeners, but both
                // exist before login starts, so it is set by the time this runs.
                facebookApi.getProfile(profileProperties, profileListener);
            }

            @Override
            public void onFail(String reason) {
                showErrorAndReturn();
                Log.w(TAG, "failed to login");
            }

            @Override
            public void onException(Throwable throwable) {
                showErrorAndReturn();
                Log.w(TAG, "exception from facebook");
            }
        };

        profileListener = new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {

                email = profile.getEmail();
                // Keeps only the last-name initial: "Ana" and "Smith" give "Ana S"; an empty last
                // name gives just "Ana".
                fullName = profile.getFirstName() + (StringUtils.isEmpty(profile.getLastName()) ? "" : " " + profile.getLastName().charAt(0));
                userId = profile.getId();
                pictureUrl = profile.getPicture();
                // A null or non-"female" gender gives false.
                isFemale = "female".equals(profile.getGender());

                // An email is counted as stored only if it contains "@". If it matches the
                // Facebook email, the user logs in; a different or missing one triggers
                // registration.
                if(preferences.getUserEmail()!=null && preferences.getUserEmail().contains("@")) {
                    if(!preferences.getUserEmail().equals(email)) {
                        // a different mail address is stored, register as a new user
                        Log.w(TAG, "will register new user");
                        conn.beginRegister(registerCallback);

                    } else {
                        //same email try to login
                        conn.loginWithoutLocation(email, userId, loginCallback);
                    }
                } else {
                    //first time creating
                    Log.w(TAG, "will register new user");
                    conn.beginRegister(registerCallback);
                }

                Log.w(TAG, "My profile id = " + profile.getId());
                Log.w(TAG, "My getFirstName id = " + profile.getFirstName());
                Log.w(TAG, "My getLastName id = " + profile.getLastName());
                Log.w(TAG, "My getEmail id = " + profile.getEmail());
                Log.w(TAG, "My getPicture id = " + profile.getPicture());
                Log.w(TAG, "My getGender id = " + profile.getGender());
            }

            @Override
            public void onFail(String reason) {
                showErrorAndReturn();
                Log.w(TAG, "failed to login");
            }

            @Override
            public void onException(Throwable throwable) {
                showErrorAndReturn();
                Log.w(TAG, "exception from facebook");
            }
        };
    }

    final ApiCallback registerCallback = new ApiCallback() {
        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                // The commitId returned by beginRegister is kept as the session and passed on to
                // commitRegister; a missing key throws and sends the user back.
                String commitId = obj.getString("commitId");
                preferences.setUserSession(commitId);
                conn.commitRegister(email, fullName, userId, isFemale, pictureUrl, commitId, commitCallback);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorAndReturn();
            }
        }

    };

    final ApiCallback commitCallback = new ApiCallback() {

        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String response) {
            try {
                onRegistered(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    final ApiCallback loginCallback = new ApiCallback() {
        @Override
        public void onProgress() {

        }
        @Override
        public void onResult(String result) {
            onLoginResult(result);
        }
    };

    final void onRegistered(String result) {
        // A response with "error" but also "Duplicate" counts as success: the account already
        // exists, so the flow carries on to login without the "account created" toast.
        if(result.contains("error") && !result.contains("Duplicate")) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();
            showErrorAndReturn();
        }
        else {
            // Saves the profile as the stored credentials and clears every local counter and
            // notification, so no data from an earlier account remains.
            preferences.setCsmToken("CSM_TOKEN_PLACEHOLDER");
            preferences.setUserEmail(email);
            preferences.setUserPassword(userId);
            preferences.setUserUsername(fullName);
            preferences.clearUserGender(isFemale);
            LocalDb.resetMessageCount();
            LocalDb.resetTubeCount();
            LocalDb.resetNotificationCount();
            LocalDb.clearNotifications();
            if( ! result.contains("Duplicate")) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_created), Toast.LENGTH_SHORT).show();
            }
            // Registration ends by logging in with the same email and id, reusing loginCallback.
            conn.loginWithoutLocation(email, userId, loginCallback);
        }
    }

    final void onLoginResult(String result) {
        if (!StringUtils.isErrorResponse(result))
            try {
                JSONObject obj = JsonParser.toJsonObject(result);
                preferences.setUserSession(obj.getString("sessionId"));
                preferences.setUserId(obj.getString("userId"));
                // The GCM token is sent only after the new session and user id are saved.
                GlobalVariable.sendKey(preferences.getGcmToken());
                // A stored "1" shows the tutorial once; it is set to "0" first, so later logins go
                // straight to the map.
                if(preferences.getShowTutorial().equals("1")) {
                    preferences.setShowTutorial("0");
                    Intent i = new Intent(FacebookActivity.this, TutorialActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                } else {
                    Intent i = new Intent(FacebookActivity.this, MapActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The map is opened with the "Refresh" action.
                    i.setAction("Refresh");
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorAndReturn();
            }
        else
            showErrorAndReturn();
    }

    final void showErrorAndReturn() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();
        // Opens the sign-in screen without finishing this activity.
        Intent intent = new Intent(FacebookActivity.this, SignInActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards the login dialog's result to SimpleFacebook; without it the login listener
        // would not be called.
        facebookApi.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        initFacebook();
        initListeners();
        // Order matters: configuration and listeners must exist before login starts.
        facebookApi.login(loginListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");
    }
}
