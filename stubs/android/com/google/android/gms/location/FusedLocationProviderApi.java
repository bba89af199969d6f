// Stands in for Google Play services' FusedLocationProviderApi (written from the app's calls).
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    // The platform listener registered for each of the app's listeners.
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    // The newest last-known fix of the GPS, network and passive providers, or null.
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = LocationServices.locationManager(client);
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    // Listens on the enabled GPS and network providers, on the main looper, no faster than the
    // request's fastest interval, and forwards each fix to the listener.
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = LocationServices.locationManager(client);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, request.fastestInterval, 0f, forward, Looper.getMainLooper());
            }
        }
        registered.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            LocationServices.locationManager(client).removeUpdates(forward);
        }
    }
}
