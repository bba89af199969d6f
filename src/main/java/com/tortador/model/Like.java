/*
 * One like entry: a count, an open flag, a timestamp string, the liker's dname and uid, and a
 * likeType string. Only the open flag has a default.
 */
package com.tortador.model;

public class Like {
    /**
     * Boxed, so the count can be null, unlike the primitive open flag.
     */
    private Long cnt;
    /**
     * Starts true on every new instance. Gson builds this class through its implicit no-argument
     * constructor, so the flag stays true when the incoming JSON leaves it out.
     */
    private boolean open=true;
    private String ts;
    private String dname;
    private Long uid;
    private String likeType;

    public Long getCnt() {
        return cnt;
    }

    public String getDname() {
        return dname;
    }

    public String getLikeType() {
        return likeType;
    }

    public String getTs() {
        return ts;
    }

    public Long getUid() {
        return uid;
    }

    public boolean isOpen() {
        return open;
    }

    public void setCnt(Long cnt) {
        this.cnt = cnt;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setLikeType(String likeType) {
        this.likeType = likeType;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
