// Stands in for Google Play services' Marker (written from the app's calls).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    // The map's marker list this marker sits in.
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        markers.remove(this);
    }

    // Test accessor.
    public String getTitle() {
        return title;
    }

    // Test accessor.
    public String getSnippet() {
        return snippet;
    }

    // Test accessor: the icon last set, null for the default marker.
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
