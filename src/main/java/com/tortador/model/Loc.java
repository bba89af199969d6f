package com.tortador.model;

import java.io.Serializable;

/**
 * A point as the server reads it: keys "lon" and "lat" in degrees. Passed between screens as a
 * Serializable extra and kept in the preferences as Gson text.
 */
public class Loc implements Serializable {
    private double lon;
    private double lat;

    public Loc(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
