/*
 * Signs a user in by email and password and then sends them on. Saved credentials fill in the
 * fields, and the sign-in button calls loginWithoutLocation with loginCallback, which shows a
 * progress dialog and passes the reply to handleLoginResponse. That method stores the session,
 * user id and credentials in prefs and lets handleGcmToken decide whether to send the push token.
 * It may also try loading the profile picture before bringing the map screen forward. Other
 * buttons open the sign-up, Facebook and forgot-password screens, and Back asks for confirmation
 * before going to the home screen.
 */
package com.tortador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.location.MapActivity;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity {

    private Button signInButton;
    private Button signUpButton;
    private ImageButton facebookButton;
    private Button forgotPasswordButton;
    EditText emailField;
    EditText passwordField;
    /**
     * Hold the values copied from the fields when sign-in was tapped; handleLoginResponse saves
     * these copies, not what the fields contain when the reply arrives.
     */
    String email;
    String password;
    private ImageView profileImage;
    ProgressDialog progressDialog;
    /**
     * The same object as GlobalVariable.preferences, assigned in onCreate; every method here that
     * reads or writes settings needs it set first.
     */
    AppPreferences prefs;


    // Tries to load the user's profile picture and stores a marker telling whether it succeeded.
    private void loadProfilePicture() {

        // Picasso loads asynchronously and reports the outcome later through the callback; this
        // try only catches errors thrown while starting the request.
        try {
            Log.w("checkIfUserHas", "checkIfUserHasProfileFoto");
            Picasso.with(this)
                    .load(StringUtils.profilePictureUrl(prefs.getUserId()))
                    .resize(150, 150)
                    .centerInside()
                    .into(profileImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.w("IMAGE SUCCES", "IMAGE SUCCES");
                                    // This marker is the value handleLoginResponse compares
                                    // against, so after a successful load later logins skip
                                    // loading the picture.
                                    prefs.setCsmToken("4573D498A748");
                                }

                                @Override
                                public void onError() {
                                    Log.w("IMAGE ERROR", "IMAGE ERROR");
                                    // A different marker is stored on failure, so the next login
                                    // tries the load again.
                                    prefs.setCsmToken("84398574385");

                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleLoginResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JsonParser.toJsonObject(response);
                // getString throws if sessionId or userId is missing; the catch then shows the
                // error toast, and the map screen is not opened.
                prefs.setUserSession(jsonObject.getString("sessionId"));
                // Runs before the user id is saved on the next lines, so handleGcmToken still sees
                // the previous user's id when comparing it with the one in the reply.
                handleGcmToken(jsonObject);
                prefs.setUserId(jsonObject.getString("userId"));
                prefs.setUserEmail(email);
                prefs.setUserPassword(password);

                // Example: once a picture load has succeeded, the stored marker equals this value
                // and the load is skipped; on a first login or after a failed load, the marker
                // differs and a load is tried.
                if (!prefs.getCsmToken().equals("4573D498A748")) {
                    loadProfilePicture();
                }


                // REORDER_TO_FRONT brings an existing map activity forward instead of stacking a
                // new one, and the intent carries the "Refresh" action.
                Intent intent = new Intent(this, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setAction("Refresh");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and has yes and no buttons: yes runs onBackPressed,
     * which ends at the home screen, and no only closes the dialog. A null title leaves the dialog
     * without one.
     */
    public void showDialog(Activity mActivity, String messages_title, CharSequence message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        if (messages_title != null) {
            builder.setTitle(messages_title);
        }

        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                onBackPressed();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void handleGcmToken(JSONObject jsonObject) {
        try {
            // Three cases. If a different user than the stored one signs in, local counters and
            // notifications are cleared and the push token is sent. Otherwise the token is sent if
            // prefs say it was not sent yet. Otherwise it is sent once while
            // sendGcmTokenForFirstTime is true. Example: a stored id "7" with a reply id "9" takes
            // the first branch.
            if (prefs.getUserId() != null && !prefs.getUserId().isEmpty() && !prefs.getUserId().equals(jsonObject.getString("userId"))) {
                Log.w("checkForGcmToken", "LOGIN WITH OTHER USER");
                prefs.setUserId(jsonObject.getString("userId"));
                LocalDb.resetMessageCount();
                LocalDb.resetTubeCount();
                LocalDb.resetNotificationCount();
                LocalDb.clearNotifications();
                // The cached username belonged to the previous user, so it is blanked.
                prefs.setUserUsername("");
                GlobalVariable.sendKey(prefs.getGcmToken());
            } else {
                if (prefs.getSentTokenToServer().equals("false") || prefs.getSentTokenToServer() == null || prefs.getSentTokenToServer().isEmpty()) {
                    Log.w("checkForGcmToken", "NO TOKEN SEND TO SERVER");
                    prefs.setUserId(jsonObject.getString("userId"));
                    GlobalVariable.sendKey(prefs.getGcmToken());
                } else {
                    if (sendGcmTokenForFirstTime) {
                        Log.w("checkForGcmToken", "SENDING TOKEN TO SERVER FOR FIRST TIME");
                        // Cleared before sending, so later calls skip this branch until the flag
                        // is set again.
                        sendGcmTokenForFirstTime = false;
                        prefs.setUserId(jsonObject.getString("userId"));
                        GlobalVariable.sendKey(prefs.getGcmToken());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the HOME intent then sends the user to the
        // launcher.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    final ApiCallback loginCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String response) {
            // Dismissed before the response is handled, so it closes on the success path and on
            // the error-toast path alike.
            progressDialog.dismiss();
            handleLoginResponse(response);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        getSupportActionBar().hide();

        prefs = GlobalVariable.preferences;
        progressDialog = getProgess(this);
        emailField = (EditText) findViewById(R.id.emailTextFieldSignUp);
        passwordField = (EditText) findViewById(R.id.passwordTextViewSignUp);
        signInButton = (Button) findViewById(R.id.signInButtonSignUp);
        signUpButton = (Button) findViewById(R.id.signUp_ButtonSignUp);
        facebookButton = (ImageButton) findViewById(R.id.facebookBtn);
        forgotPasswordButton = (Button) findViewById(R.id.fpBtn);
        profileImage = (ImageView) findViewById(R.id.imageViewForProfileCheck);
        email = prefs.getUserEmail();
        password = prefs.getUserPassword();

        // The fields are filled in only when both the saved email and the saved password are
        // non-empty.
        if ((!email.equals(""))&&(!password.equals(""))) {
            emailField.setText(email);
            passwordField.setText(password);
        }


        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are copied at click time; handleLoginResponse later saves these
                // copies.
                email = emailField.getText().toString();
                password = passwordField.getText().toString();
                conn.loginWithoutLocation(email, password, loginCallback);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, FacebookActivity.class);
                startActivity(intent);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, ForgotPassActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of the default back handling; the dialog's yes
        // button then calls onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showDialog(SignInActivity.this,
                    getString(R.string.app_name), getString(R.string.sure_to_exit));
        }
        return false;
    }

}
