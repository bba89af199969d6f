// Stands in for Google Play services' CameraUpdate (written from the app's calls).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// A whole new camera position, or a new target and/or zoom that keep the rest of the camera.
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        if (position != null) return position;
        return new CameraPosition(target != null ? target : camera.target,
                zoom != null ? zoom : camera.zoom, camera.tilt, camera.bearing);
    }
}
