/*
 * Runs account registration as a chain of server calls: the sign-up button validates the form and
 * starts a two-step register (begin, then commit with the returned commitId), then logs in with
 * the new credentials and opens TutorialActivity. The form values are copied into fields on each
 * click, and the anonymous ApiCallback objects read those same fields later, so they carry the
 * data from step to step. The gender checkboxes act as a pair and only set the isFemale flag sent
 * with the commit. Back navigation goes through a confirmation dialog and then to SignInActivity.
 */
package com.tortador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.database.LocalDb;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.tortador.utils.TutorialActivity;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    private Button signUpButton;
    private ImageButton signInButton;
    private ImageButton facebookButton;
    public CheckBox femaleCheckBox;
    public CheckBox maleCheckBox;
    EditText emailField;
    EditText passwordField;
    EditText usernameField;
    EditText confirmPasswordField;
    /**
     * Trimmed copies of the form input, overwritten on each sign-up click; the register and login
     * callbacks read them later, so they hold whatever the latest click captured.
     */
    String email = "";
    String username = "";
    String password = "";
    String confirmPassword = "";
    /**
     * Starts as true, so a user who never taps either gender box registers as female.
     */
    boolean isFemale = true;
    /**
     * Read once when the activity object is built, so it is whatever GlobalVariable holds at that
     * moment.
     */
    ServerApi connection = GlobalVariable.connectionManager;
    AppPreferences preferences;
    ProgressDialog progressDialog;

    /**
     * Null returns false instead of reaching the matcher; anything else must match Android's
     * built-in email pattern in full, not just contain an address.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Second step of registration: the begin-register response must be JSON with a commitId, which
     * is passed back to commitRegister together with the captured form fields.
     */
    final ApiCallback commitCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();

        }

        @Override
        public void onResult(String results) {
            try {
                // Dismissed before parsing so the dialog does not stay up if the JSON is malformed
                // and the catch shows the retry toast.
                progressDialog.dismiss();
                JSONObject json_data = new JSONObject(results);
                String commitId = json_data.getString("commitId");
                // The commitId is stored as the user session for now; handleLoginResponse replaces
                // it with the real sessionId after login.
                preferences.setUserSession(commitId);
                connection.commitRegister(email, username, password, isFemale, null, commitId, accountCreatedCallback);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Needs at least 7 characters with no spaces: "abcdef1" passes, and "abcdef" (6) or "abc def1"
     * fails. The sign-up handler trims input first, so only inner spaces can fail the space test.
     */
    private boolean isValidPassword(String password) {
        if (password != null && password.length() > 6 && !password.contains(" ")) {
            return true;
        }
        return false;
    }

    /**
     * Needs at least 6 characters, all ASCII letters or whitespace: "Ana Li" passes, "Anna" is too
     * short, and "Anna1x" fails the pattern.
     */
    final boolean isValidName(String name) {
        if (name != null && name.length() > 5 && name.matches("[a-zA-Z\\s]*")) {
            return true;
        }
        return false;
    }

    /**
     * Final step of the chain: receives the login response that follows account creation.
     */
    final ApiCallback sessionCallback = new ApiCallback() {
        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String result) {
            handleLoginResponse(result);
        }
    };

    /**
     * An empty or null result is ignored with no message, so the user stays on the form. Otherwise
     * the credentials are saved locally before the automatic login, so later launches can log in
     * with them. Old notifications are cleared so none carry over to the new account.
     */
    final void onAccountCreated(String result) {
        if (!StringUtils.isNullOrEmpty(result)) {
            Toast.makeText(getApplicationContext(), getString(R.string.account_created), Toast.LENGTH_SHORT).show();
            preferences.setUserEmail(email);
            preferences.setUserPassword(password);
            preferences.setUserUsername(username);
            preferences.clearUserGender(isFemale);
            LocalDb.clearNotifications();
            connection.loginWithoutLocation(email, password, sessionCallback);

        }
    }

    final ApiCallback accountCreatedCallback = new ApiCallback() {

        @Override
        public void onProgress() {


        }

        @Override
        public void onResult(String result) {
            // Exceptions from saving or from starting the login are only printed, so a failure
            // here gives the user no feedback.
            try {
                onAccountCreated(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Expects JSON with sessionId and userId. If either key is missing, the catch shows the retry
     * toast and the user stays here. An empty result does nothing at all.
     */
    final void handleLoginResponse(String result) {
        if (!StringUtils.isNullOrEmpty(result)) {
            try {
                JSONObject jobj = JsonParser.toJsonObject(result);
                preferences.setUserSession(jobj.getString("sessionId"));
                preferences.setUserId(jobj.getString("userId"));
                // Sends the stored push token to the server once the new userId is saved, so the
                // server can link the token to this account.
                GlobalVariable.sendKey(AppPreferences.getGcmToken());

                Intent mainActivity = new Intent(SignUpActivity.this, TutorialActivity.class);
                // Brings an existing TutorialActivity to the front instead of stacking a second
                // copy.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mainActivity);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().hide();

        preferences = GlobalVariable.preferences;
        progressDialog = getProgess(this);

        emailField = (EditText) findViewById(R.id.emailTextFieldSignUp);
        passwordField = (EditText) findViewById(R.id.passwordTextViewSignUp);
        confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordTextField);
        usernameField = (EditText) findViewById(R.id.usernameTxt);
        signInButton = (ImageButton) findViewById(R.id.signInButtonSignUp);
        signUpButton = (Button) findViewById(R.id.signUp_ButtonSignUp);
        femaleCheckBox = (CheckBox) findViewById(R.id.onlyFemalecheckBox);
        maleCheckBox = (CheckBox) findViewById(R.id.onlyMalecheckBox);
        facebookButton=(ImageButton) findViewById(R.id.facebookBtn);



        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = new Intent(SignUpActivity.this, SignInActivity.class);
                startActivity(signInIntent);

            }

        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured here, before validation, so the callbacks see exactly what
                // was checked.
                email = emailField.getText().toString().trim();
                username = usernameField.getText().toString().trim();
                password = passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();

                // Checks run in a fixed order and only the first failure is flagged. A password
                // mismatch is reported before password length, so two short passwords that match
                // produce the length error.
                if (!isValidEmail(email)) {
                    emailField.setError(getString(R.string.enter_valid_mail));
                } else if (!password.equals(confirmPassword)) {
                    passwordField.setError(getString(R.string.password_dont_match));
                } else if (!isValidPassword(password)) {
                    passwordField.setError(getString(R.string.password_more_than_six_chars));
                } else if (!isValidName(username)) {
                    usernameField.setError(getString(R.string.name_more_than_six_chars));
                } else {

                    // Only the begin step is started here; the commit, login and navigation all
                    // follow from commitCallback.
                    connection.beginRegister(commitCallback);

                }

            }

        });
        femaleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches set the flag the same way; the branch only unchecks the male box,
                // so the two boxes act as a pair. Tapping a box that is already checked unchecks
                // it but still sets isFemale, so the flag follows the last tap even when both
                // boxes end up empty.
                if (maleCheckBox.isChecked()) {
                    isFemale = true;
                    maleCheckBox.setChecked(false);
                } else {
                    isFemale = true;
                }
            }
        });

        maleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the female handler: the last tap decides the gender, whatever the
                // boxes show.
                if (femaleCheckBox.isChecked()) {
                    isFemale = false;
                    femaleCheckBox.setChecked(false);
                } else
                    isFemale = false;
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent facebookIntent=new Intent(SignUpActivity.this,FacebookActivity.class);
                  startActivity(facebookIntent);
            }
        });

    }
    /**
     * Returns false for every key, including back, after showing the exit dialog.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(this, getString(R.string.app_name), getString(R.string.sure_to_exit));
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Yes runs this activity's
     * onBackPressed; No just closes the dialog.
     */
    public void showDialog(Activity activity, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null)
            builder.setTitle(title);

        builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity, and then SignInActivity is started in its place.
        super.onBackPressed();
        Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
        startActivity(intent);
    }
}
