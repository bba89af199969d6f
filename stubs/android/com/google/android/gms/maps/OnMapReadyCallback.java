// Stands in for Google Play services' OnMapReadyCallback (written from the app's calls).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
