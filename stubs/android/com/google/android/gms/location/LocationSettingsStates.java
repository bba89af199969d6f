// Stands in for Google Play services' LocationSettingsStates (written from the app's calls).
package com.google.android.gms.location;

// Which providers the settings check found enabled; the app reads none of it.
public final class LocationSettingsStates {
    final boolean gpsUsable;
    final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }
}
