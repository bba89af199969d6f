// Stands in for Google Play services' Projection (written from the app's calls).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// A linear conversion around the camera target, which sits at (centerX, centerY); a degree is
// 256 * 2^zoom / 360 pixels on both axes. Tilt and bearing are ignored.
public final class Projection {
    private final LatLng target;
    private final int centerX;
    private final int centerY;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int centerX, int centerY) {
        target = camera.target;
        this.centerX = centerX;
        this.centerY = centerY;
        pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                centerX + (int) Math.round((location.longitude - target.longitude) * pixelsPerDegree),
                centerY - (int) Math.round((location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                target.latitude - (point.y - centerY) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
