// Stands in for Google Play services' ResultCallback (written from the app's calls).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
