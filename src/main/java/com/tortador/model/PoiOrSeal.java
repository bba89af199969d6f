/*
 * Serializable record of one point or seal: uid, dname, desc, fid, dim, a Loc p0, an optional
 * distance, a group string and an optional owner id. Identity rests on uid alone: equals and
 * hashCode both look only at it, so hash-based collections treat any two instances with the same
 * uid as one entry.
 */
package com.tortador.model;

import java.io.Serializable;

public class PoiOrSeal implements Serializable{
    private long uid;
    private String dname, desc;
    private Long fid;
    private int dim;
    private Loc p0;
    /**
     * Boxed Long, so it is null when no distance was given.
     */
    private Long dist;
    private String group;
    private Long userOwnerId;

    /**
     * Compares uid only. Two objects with the same uid but a different dname or location are
     * equal, and a HashSet keeps just the first one added.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PoiOrSeal)) return false;
        PoiOrSeal other = (PoiOrSeal) obj;
        return this.uid == other.uid;
    }

    /**
     * Folds the 64-bit uid into 32 bits, the same way Long.hashCode does. For example, uid
     * 4294967298 (2^32 + 2) shifted right 32 gives 1; XOR gives 2^32 + 3, and the int cast keeps
     * the low 32 bits, giving 3. Objects that are equal therefore share a hash.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    public String getDesc() {
        return desc;
    }

    public int getDim() {
        return dim;
    }

    public Long getDist() {
        return dist;
    }

    public String getDname() {
        return dname;
    }

    public Long getFid() {
        return fid;
    }

    public String getGroup() {
        return group;
    }

    public Loc getP0() {
        return p0;
    }

    public long getUid() {
        return uid;
    }

    public Long getUserOwnerId() {
        return userOwnerId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public void setDist(Long dist) {
        this.dist = dist;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setP0(Loc p0) {
        this.p0 = p0;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserOwnerId(Long userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    /**
     * Leaves out group and userOwnerId, so those two fields never show in logs.
     */
    @Override
    public String toString() {
        return "PoiOrSeal{" +
                "uid=" + uid +
                ", dname='" + dname + '\'' +
                ", desc='" + desc + '\'' +
                ", fid=" + fid +
                ", p0=" + p0 +
                ", dim=" + dim +
                ", dist=" + dist +
                '}';
    }
}
