/*
 * Method subclass with the same values as CreatePoiReq plus the target poiId and a userOwnerId.
 * These are the dname, desc, logo and main photo ids, the Loc p0 and the int rad.
 */
package com.tortador.model;

public class UpdatePoiRec extends Method {
    /**
     * poiId and userOwnerId are boxed Long, so each is null when not set.
     */
    private Long poiId;
    private String dname;
    private String desc;
    private Long logoId;
    private Long mainFotoId;
    private Loc p0;
    /**
     * A primitive, so an instance where rad was never set carries 0, while the boxed Long fields
     * stay null. Code reading this object cannot tell an unset rad from an explicit 0.
     */
    private int rad;
    private Long userOwnerId;

    public String getDesc() {
        return desc;
    }

    public String getDname() {
        return dname;
    }

    public Long getLogoId() {
        return logoId;
    }

    public Long getMainFotoId() {
        return mainFotoId;
    }

    public Loc getP0() {
        return p0;
    }

    public Long getPoiId() {
        return poiId;
    }

    public int getRad() {
        return rad;
    }

    public Long getUserOwnerId() {
        return userOwnerId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setLogoId(Long logoId) {
        this.logoId = logoId;
    }

    public void setMainFotoId(Long mainFotoId) {
        this.mainFotoId = mainFotoId;
    }

    public void setP0(Loc p0) {
        this.p0 = p0;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public void setRad(int rad) {
        this.rad = rad;
    }

    public void setUserOwnerId(Long userOwnerId) {
        this.userOwnerId = userOwnerId;
    }
}
