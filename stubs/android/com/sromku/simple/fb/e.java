// Stand-in for Simple Facebook's SimpleFacebook (com.sromku.simple.fb.SimpleFacebook), under the
// names its callers use: static a(Activity) getInstance, static a(f) setConfiguration, a(c) login,
// a(Properties, d) getProfile, a(int, int, Intent) onActivityResult.
// Facebook's sign-in is not rebuilt: the account is the one this run configures with Java system
// properties. "fb.id" set (non-empty) means an account is configured; each profile property P
// ("id", "first_name", "last_name", "email", "gender", "picture") is read from "fb.P" (unset: null).
// Without "fb.id" the login fails through the listener's a(String reason).
// Callbacks are posted to the main looper, as the real sign-in answers after its own screen.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.b.c;
import com.sromku.simple.fb.b.d;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class e {

    private static e instance;
    private static f configuration;

    private String accessToken;
    private String accountId;

    private e() {
    }

    public static synchronized e a(Activity activity) {
        if (instance == null) instance = new e();
        return instance;
    }

    public static void a(f configuration) {
        e.configuration = configuration;
    }

    /** Logs in with the configured account, granting the configured permissions. */
    public void a(final c listener) {
        final String id = System.getProperty("fb.id");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    accessToken = null;
                    listener.a("No Facebook account is configured (system property fb.id)");
                    return;
                }
                accountId = id;
                accessToken = UUID.randomUUID().toString().replace("-", "");
                List<a_2> accepted = configuration == null ? new ArrayList<a_2>() : new ArrayList<a_2>(configuration.permissions);
                listener.a(accessToken, accepted, Collections.<a_2>emptyList());
            }
        });
    }

    /** Delivers the logged-in account's profile, with the requested properties filled. */
    public void a(final Profile.Properties properties, final d listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    listener.a("You are not logged in");
                    return;
                }
                Map<String, String> values = new HashMap<String, String>();
                for (String name : new String[]{"first_name", "last_name", "email", "gender", "picture"})
                    values.put(name, System.getProperty("fb." + name));
                values.put("id", accountId);
                listener.a(new Profile(properties, values));
            }
        });
    }

    /** The real library hands this to Facebook's sign-in screen; no such screen is started here. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
