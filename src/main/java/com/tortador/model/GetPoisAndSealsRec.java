/*
 * Method subclass asking for one page of results near a Loc. poisOnly narrows the request when
 * set.
 */
package com.tortador.model;

public class GetPoisAndSealsRec extends Method{
    /**
     * These fields are package-private. page reads 0 when unset, and poisOnly can be true, false
     * or null.
     */
    int page;
    Loc loc;
    Boolean poisOnly;

    public Loc getLoc() {
        return loc;
    }

    public int getPage() {
        return page;
    }

    public Boolean getPoisOnly() {
        return poisOnly;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPoisOnly(Boolean poisOnly) {
        this.poisOnly = poisOnly;
    }
}
