// Stand-in for Simple Facebook's SimpleFacebook (com.sromku.simple.fb.SimpleFacebook).
// Facebook's sign-in is not rebuilt: the account is the one this run configures with Java system
// properties. "fb.id" set (non-empty) means an account is configured; each profile property P
// ("id", "first_name", "last_name", "email", "gender", "picture") is read from "fb.P" (unset: null).
// Without "fb.id" the login fails through the listener's onFail(String reason).
// Callbacks are posted to the main looper, as the real sign-in answers after its own screen.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SimpleFacebook {

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;

    private String accessToken;
    private String accountId;

    private SimpleFacebook() {
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) instance = new SimpleFacebook();
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        SimpleFacebook.configuration = configuration;
    }

    /** Logs in with the configured account, granting the configured permissions. */
    public void login(final OnLoginListener listener) {
        final String id = System.getProperty("fb.id");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    accessToken = null;
                    listener.onFail("No Facebook account is configured (system property fb.id)");
                    return;
                }
                accountId = id;
                accessToken = UUID.randomUUID().toString().replace("-", "");
                List<Permission> accepted = configuration == null ? new ArrayList<Permission>() : new ArrayList<Permission>(configuration.permissions);
                listener.onLogin(accessToken, accepted, Collections.<Permission>emptyList());
            }
        });
    }

    /** Delivers the logged-in account's profile, with the requested properties filled. */
    public void getProfile(final Profile.Properties properties, final OnProfileListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    listener.onFail("You are not logged in");
                    return;
                }
                Map<String, String> values = new HashMap<String, String>();
                for (String name : new String[]{"first_name", "last_name", "email", "gender", "picture"})
                    values.put(name, System.getProperty("fb." + name));
                values.put("id", accountId);
                listener.onComplete(new Profile(properties, values));
            }
        });
    }

    /** The real library hands this to Facebook's sign-in screen; no such screen is started here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
