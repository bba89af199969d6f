// Stands in for Google Play services' Circle (written from the app's calls).
package com.google.android.gms.maps.model;

// A circle the map holds; the app keeps none, so its getters are for tests.
public final class Circle {
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    // In metres.
    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
