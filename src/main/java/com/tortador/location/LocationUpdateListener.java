/*
 * Receives location callbacks for a LocationService and writes each fix straight into the
 * service's lastLocation and locationChanged fields, which the service's timed stop task later
 * reads; the provider status callbacks only log.
 */
package com.tortador.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class LocationUpdateListener implements LocationListener
{
    final LocationService service;

    public LocationUpdateListener(LocationService service, String provider)
    {   
        this.service = service;
        Log.w("LOCATION SERVICE", "LocationListener " + provider);
        // Gives the service a non-null Location tagged with this provider before any fix arrives.
        service.lastLocation = new Location(provider);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        Log.w("LOCATION SERVICE", "onLocationChanged: " + location);
        service.lastLocation.set(location);
        service.lastLocation.setLongitude(location.getLongitude());
        service.lastLocation.setLatitude(location.getLatitude());
        // Flags the fix for the service's timed stop task, which broadcasts lastLocation only when
        // this flag is true.
        service.locationChanged = true; 
        
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.w("LOCATION SERVICE", "onProviderDisabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.w("LOCATION SERVICE", "onProviderEnabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        Log.w("LOCATION SERVICE", "onStatusChanged: " + provider);
    }
}
