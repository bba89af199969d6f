/*
 * Plain data holder, a subclass of Method, carrying the values for a new point: dname, desc, logo
 * and main photo ids, a Loc p0 and an int rad, each read and written through its own getter and
 * setter.
 */
package com.tortador.model;

public class CreatePoiReq extends Method {
    private String dname;
    private String desc;
    /**
     * The two ids are boxed Long, so they can stay null when no image is given. rad is a primitive
     * and reads 0 if never set.
     */
    private Long logoId;
    private Long mainFotoId;
    private Loc p0;
    private int rad;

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

    public int getRad() {
        return rad;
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

    public void setRad(int rad) {
        this.rad = rad;
    }
}
