// Stands in for Google Play services' PendingResult (written from the app's calls).
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    // Delivers the result to the callback on the main looper once it is ready.
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
