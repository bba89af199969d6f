// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid). A real token comes
// from Google's servers; this one is made on this machine once per process (random UUID based).
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token of this app instance, created on the first call and kept for the process. */
    public synchronized String getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
