/*
 * Groups the likes given by one user under that user's dname and uid. The likes list starts empty
 * rather than null, so callers can append to it straight away.
 */
package com.tortador.model;

import java.util.ArrayList;
import java.util.List;

public class LikeDetailsPerUser {
    private String dname;
    private Long uid;
    private List<Like> likes = new ArrayList<>();

    public String getDname() {
        return dname;
    }

    public List<Like> getLikes() {
        return likes;
    }

    public Long getUid() {
        return uid;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
