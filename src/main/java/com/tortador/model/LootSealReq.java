/*
 * Method subclass naming a seal by primitive long sealId, which reads 0 until set, together with a
 * Loc.
 */
package com.tortador.model;

public class LootSealReq extends Method {
    private long sealId;
    private Loc loc;

    public Loc getLoc() {
        return loc;
    }

    public long getSealId() {
        return sealId;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public void setSealId(long sealId) {
        this.sealId = sealId;
    }
}
