/*
 * Method subclass that sends a full offer list for one primitive long poiId, along with an int
 * version.
 */
package com.tortador.model;

import java.util.ArrayList;

public class UpdatePoiOffersReq extends Method {
    private long poiId;
    private ArrayList<PoiOffer> offers;
    /**
     * A primitive int, so an unset version reads 0. offers is null until set.
     */
    private int version;

    public ArrayList<PoiOffer> getOffers() {
        return offers;
    }

    public long getPoiId() {
        return poiId;
    }

    public int getVersion() {
        return version;
    }

    public void setOffers(ArrayList<PoiOffer> offers) {
        this.offers = offers;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
