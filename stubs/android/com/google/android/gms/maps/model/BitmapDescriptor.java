// Stands in for Google Play services' BitmapDescriptor (written from the app's calls).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Records what the icon was built from: a drawable resource id or a bitmap.
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    // Test accessor: the resource id given to fromResource, 0 otherwise.
    public int getResourceId() {
        return resourceId;
    }

    // Test accessor: the bitmap given to fromBitmap, null otherwise.
    public Bitmap getBitmap() {
        return bitmap;
    }
}
