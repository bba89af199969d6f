// Stands in for Google Play services' Result (written from the app's calls).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
