/*
 * One offer: an Integer oid, a description, a list of PoiOfferItem and an optional Long fid.
 */
package com.tortador.model;

import java.util.ArrayList;

public class PoiOffer {
    private Integer oid;
    private String desc;

    private ArrayList<PoiOfferItem> items;
    private Long fid;

    /**
     * Leaves every field null, including items.
     */
    public PoiOffer() {}

    /**
     * Sets only oid and desc. items and fid stay null, so getItems can return null until setItems
     * runs.
     */
    public PoiOffer(Integer oid, String desc) {
        this.oid = oid;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public Long getFid() {
        return fid;
    }

    public ArrayList<PoiOfferItem> getItems() {
        return items;
    }

    public Integer getOid() {
        return oid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public void setItems(ArrayList<PoiOfferItem> items) {
        this.items = items;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }
}
