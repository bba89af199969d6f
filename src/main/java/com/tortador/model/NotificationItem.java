/*
 * Sugar ORM record for one stored notification. It keeps who and where (uid, poi, poiDname), what
 * (message, ch, fid), a count, an xp value, a timestamp string and two flags. Items are built and
 * filled through setters, saved through SugarRecord, and later read back through the getters.
 */
package com.tortador.model;

import com.orm.SugarRecord;

public class NotificationItem extends SugarRecord {
    private Long uid;
    private Long poi;
    private Long fid;
    private String dname;
    private int cnt;
    private String ch;
    private String message;
    private String poiDname;
    private String ts;
    /**
     * Boxed, so it has three states. It is read and written through getTube and setTube, whose
     * names differ from the field's.
     */
    private Boolean isTube;
    /**
     * True for every item created in code or loaded without a stored value; only setIsNew(false)
     * clears it.
     */
    private boolean isNew = true;
    /**
     * A primitive int, so it reads 0 when never set, as cnt does.
     */
    private int xp;

    /**
     * Sugar ORM builds records through a no-argument constructor when it loads rows, so this
     * constructor must stay.
     */
    public NotificationItem() {}

    public String getCh() {
        return ch;
    }

    public int getCnt() {
        return cnt;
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

    public String getTs() {
        return ts;
    }

    public Boolean getTube() {
        return isTube;
    }

    public Long getUid() {
        return uid;
    }

    public int getXp() {
        return xp;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public void setIsNew(boolean aNew) {
        isNew = aNew;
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

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setTube(Boolean tube) {
        isTube = tube;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    @Override
    public String toString() {
        // Prints only uid, cnt and ch. Two items that differ only in message, poi or flags look
        // the same in logs.
        return "NotificationItem{" +
                "uid=" + uid +
                ", cnt=" + cnt +
                ", ch='" + ch + '\'' +
                '}';
    }
}
