/*
 * Holds one incoming message and its context as a ResponseHandler subclass, read from JSON by
 * deserialize and turned back into JSON by toString. Both directions go through Gson, so JSON keys
 * match the field names, not the getter or setter names: the keys are isFoto and isTube, not foto
 * or tube. The three boolean flags and sts start with fixed defaults that hold unless a setter or
 * the JSON overrides them.
 */
package com.tortador.model;

import com.google.gson.Gson;

public class Response extends ResponseHandler {
    private String message;
    private String ts;
    private Long fid;
    private Long xm;
    private String channel;
    private Long poi;
    private int xp;
    private String dname;
    /**
     * Defaults to -1. Gson builds the object through the no-argument constructor, so the -1 stays
     * when the JSON has no sts key.
     */
    private int sts=-1;
    private Boolean isTube;
    private String poiDname;
    private String userId;
    /**
     * These flags start false and are changed only through setIsSend, setIsFoto and setIsHistory,
     * or by JSON keys with the same names as the fields.
     */
    private boolean isSend=false;
    private boolean isFoto=false;
    private boolean isHistory=false;

    public Response() {
        super();
    }

    /**
     * Makes a new Gson on each call. Missing keys keep the field defaults, and malformed JSON
     * makes Gson throw.
     */
    public static Response deserialize(String msg) {
        return new Gson().fromJson(msg, Response.class);
    }

    public String getChannel() {
        return channel;
    }

    public String getDname() {
        return dname;
    }

    public Long getFid() {
        return fid;
    }

    public String getMessage() {
        return message;
    }

    public Long getPoi() {
        return poi;
    }

    public String getPoiDname() {
        return poiDname;
    }

    public int getSts() {
        return sts;
    }

    public String getTs() {
        return ts;
    }

    public Boolean getTube() {
        return isTube;
    }

    public String getUserId() {
        return userId;
    }

    public Long getXm() {
        return xm;
    }

    public int getXp() {
        return xp;
    }

    public boolean isFoto() {
        return isFoto;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public void setIsFoto(boolean foto) {
        isFoto = foto;
    }

    public void setIsHistory(boolean history) {
        isHistory = history;
    }

    public void setIsSend(boolean send) {
        isSend = send;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPoi(Long poi) {
        this.poi = poi;
    }

    public void setPoiDname(String poiDname) {
        this.poiDname = poiDname;
    }

    public void setSts(int sts) {
        this.sts = sts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setTube(Boolean tube) {
        isTube = tube;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setXm(Long xm) {
        this.xm = xm;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    /**
     * Gson leaves out null fields by default. A fresh Response with only setMessage("hi") gives
     * message "hi", xp 0, sts -1 and the three flags false, plus any inherited fields that hold
     * values.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
