/*
 * One line of an offer, tied to a poiId, with a type string and an int count. An optional eventId
 * can be attached later.
 */
package com.tortador.model;

public class PoiOfferItem {
    private Long eventId;
    private String type;
    private long poiId;
    private int cnt;

    /**
     * The only constructor, so poiId, type and cnt are always given at creation. eventId starts
     * null and is filled only through setEventId.
     */
    public PoiOfferItem(long poiId, String type, int cnt) {
        this.poiId = poiId;
        this.type = type;
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }

    public Long getEventId() {
        return eventId;
    }

    public long getPoiId() {
        return poiId;
    }

    public String getType() {
        return type;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
