/*
 * On each Firebase instance ID token refresh, fetches the new token, passes it to
 * GlobalVariable.sendKey and then stores it as the GCM token in the shared preferences.
 */
package com.tortador;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tortador.utils.GlobalVariable;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
 String logTag="MyInstanceIDListenerService";
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(logTag, "Refreshed token received");
        // The token is handed on first and saved locally second.
        GlobalVariable.sendKey(refreshedToken);
        GlobalVariable.preferences.setGcmToken(refreshedToken);

    }

}
