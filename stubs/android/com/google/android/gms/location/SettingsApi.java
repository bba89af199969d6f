// Stands in for Google Play services' SettingsApi (written from the app's calls).
package com.google.android.gms.location;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    // Answers SUCCESS when the platform has the GPS or the network provider enabled,
    // RESOLUTION_REQUIRED otherwise; the answer is worked out when it is delivered.
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LocationManager manager = LocationServices.locationManager(client);
                        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        Status status = new Status(gps || network
                                ? LocationSettingsStatusCodes.SUCCESS
                                : LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
                        callback.onResult(new LocationSettingsResult(status, new LocationSettingsStates(gps, network)));
                    }
                });
            }
        };
    }
}
