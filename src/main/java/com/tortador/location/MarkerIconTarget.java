/*
 * Receives Picasso load callbacks for one map marker. On success it sets the marker's icon from a
 * drawable resource decoded through the fragment's activity. On success or failure it removes
 * itself from the fragment's iconTargets set.
 */
package com.tortador.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.tortador.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that sets a marker's icon once loading finishes.
 */
public class MarkerIconTarget implements Target {

    final LocationMapFragment fragment;
    Marker marker;

    public MarkerIconTarget(LocationMapFragment fragment, Marker marker) {
        this.fragment = fragment;
        this.marker = marker;
    }

    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Needs the fragment to still be attached, since getActivity() returns null otherwise.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(fragment.getActivity().getResources(), R.drawable.e3)));
        fragment.iconTargets.remove(this);
    }

    public void onBitmapFailed(Drawable drawable) {
        fragment.iconTargets.remove(this);
    }

    public void onPrepareLoad(Drawable drawable) {
    }
}
