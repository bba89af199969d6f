/*
 * Method subclass pairing a nullable Long poiId with a Loc. Both start null until their setters
 * run.
 */
package com.tortador.model;

public class EnterPoiReq extends Method {
    private Long poiId;
    private Loc loc;

    public Loc getLoc() {
        return loc;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }
}
