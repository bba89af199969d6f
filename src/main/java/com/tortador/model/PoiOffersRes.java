/*
 * Response holder with seal and emerald totals as primitive longs, an int version, and the offer
 * list. The list is null if never set.
 */
package com.tortador.model;

import java.util.ArrayList;

public class PoiOffersRes {
    private long seals, emeralds;
    private int version;
    /**
     * Not initialised, so callers must check for null before iterating.
     */
    private ArrayList<PoiOffer> offers;

    public long getEmeralds() {
        return emeralds;
    }

    public ArrayList<PoiOffer> getOffers() {
        return offers;
    }

    public long getSeals() {
        return seals;
    }

    public int getVersion() {
        return version;
    }

    public void setEmeralds(long emeralds) {
        this.emeralds = emeralds;
    }

    public void setOffers(ArrayList<PoiOffer> offers) {
        this.offers = offers;
    }

    public void setSeals(long seals) {
        this.seals = seals;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
