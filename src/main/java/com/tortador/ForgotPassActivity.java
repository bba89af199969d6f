/*
 * Runs a two-step password reset. The first tap sends the typed email through requestPassword with
 * a null code and password. On success the email field is cleared and reused for the numeric
 * verification code, and the password field and change button become visible. The second tap
 * parses the code, checks the new password, then calls requestPassword again with the email, code
 * and password. Success saves the password and opens the splash screen; an error shows the
 * server's message.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortador.connection.ApiCallback;
import com.tortador.model.Error;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;

public class ForgotPassActivity extends AppCompatActivity {

    EditText emailField, passwordField;
    TextView messageView;
    Button sendButton, changePasswordButton;
    /**
     * email is captured in step one and reused in step two, when the email field holds the code
     * instead.
     */
    String email, password;

    private void initViews() {
        getSupportActionBar().hide();
        emailField = (EditText) findViewById(R.id.fpMailTxt);
        passwordField = (EditText) findViewById(R.id.fpPwd);
        messageView = (TextView) findViewById(R.id.fpTxt);
        sendButton = (Button) findViewById(R.id.fpMialBtn);
        changePasswordButton = (Button) findViewById(R.id.fpChangePwdBtn);

    }

    public final static boolean isValidEmail(CharSequence target) {
        // A null target gives false; otherwise Android's built-in email pattern must match the
        // whole text.
        return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isValidPassword(String password) {
        // Needs at least 7 characters with no space: "abcdef" (6) fails and "abcdefg" passes. The
        // caller trims first, so only inner spaces reject.
        return password != null && password.length() > 6 && !password.contains(" ");
    }

    private void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailField.getText().toString().trim();
                //sending password first time
                if(isValidEmail(email))
                GlobalVariable.connectionManager.requestPassword(email, null, null, sendCallback);
                else {
                    // An invalid email sends nothing; the error is shown on the field.
                    emailField.setError(getString(R.string.enter_valid_mail));
                }

            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //we got the password

                password = passwordField.getText().toString().trim();
                Integer verificationPass;
                try {
                    // The code is read from the email field, which now holds it: "0123" parses to
                    // 123, and "12a" throws, shows an error and sends nothing.
                    verificationPass = Integer.valueOf(emailField.getText().toString().trim());
                } catch (NumberFormatException e) {
                    emailField.setError(getString(R.string.verification_password));
                    return;
                }
                // The password is checked only after the code parses; a bad code returns earlier.
                if(isValidPassword(password))
                    GlobalVariable.connectionManager.requestPassword(email, verificationPass, password, changePasswordCallback);
                else {
                    passwordField.setError(getString(R.string.password_more_than_six_chars));
                }
            }
        });
    }

    final ApiCallback sendCallback = new ApiCallback() {

        @Override
        public void onProgress() {
            //progress bar can be shown from here
        }

        @Override
        public void onResult(String result) {
            onVerificationSent(result);
        }
    };


    final ApiCallback changePasswordCallback = new ApiCallback() {

        @Override
        public void onProgress() {
            //progress bar can be shown from here
        }

        @Override
        public void onResult(String result) {
            onPasswordChanged(result);
        }
    };

    final void onVerificationSent(String content) {
        // An error response leaves the screen in step one without a message.
        if (!StringUtils.isErrorResponse(content))
            try {
                messageView.setText(getString(R.string.forgot_pass_verification_password));
                // Hint and text change so the same field now takes the verification code.
                emailField.setHint(R.string.verification_password);
                emailField.setText("");
                passwordField.setVisibility(View.VISIBLE);
                changePasswordButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    final void onPasswordChanged(String result) {
        if(!StringUtils.isErrorResponse(result)) { // we got response
            try {
                // Saves the new password locally only after the server accepts it.
                GlobalVariable.preferences.setUserPassword(password);
                Intent i = new Intent(ForgotPassActivity.this, SplashScreen.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // we have an error
            try {
                Gson gson = new Gson();
                // The error body is parsed with Gson into the Error model; if parsing fails the
                // message view stays unchanged.
                Error err = gson.fromJson(result, Error.class);
                messageView.setText(err.getErrorMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        initViews();
        setListeners();
    }
}
