// Stands in for Google Play services' ConnectionResult (written from the app's calls).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    // This stand-in carries no resolution intent.
    public boolean hasResolution() {
        return false;
    }

    // Without a resolution there is nothing to start.
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
