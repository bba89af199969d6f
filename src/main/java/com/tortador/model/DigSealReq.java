/*
 * Method subclass holding a poiId, a Loc, an optional eventId and an optional female flag, each
 * with a plain getter and setter.
 */
package com.tortador.model;

public class DigSealReq extends Method {
    /**
     * A primitive long, so it reads 0 until set, while eventId stays null.
     */
    private long poiId;
    private Loc loc;
    private Long eventId;
    /**
     * Three states: true, false, or null for not given.
     */
    Boolean female=null;

    public Long getEventId() {
        return eventId;
    }

    public Boolean getFemale() {
        return female;
    }

    public Loc getLoc() {
        return loc;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setFemale(Boolean female) {
        this.female = female;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }
}
