/*
 * Wraps the per-user like breakdowns for one photo in a list that starts empty and can be replaced
 * through the setter.
 */
package com.tortador.model;

import java.util.ArrayList;
import java.util.List;

public class LikeDetailsPerFoto {
    private List<LikeDetailsPerUser> likeDetailItems = new ArrayList<>();

    public List<LikeDetailsPerUser> getLikeDetailItems() {
        return likeDetailItems;
    }

    public void setLikeDetailItems(List<LikeDetailsPerUser> likeDetailItems) {
        this.likeDetailItems = likeDetailItems;
    }

    @Override
    public String toString() {
        // Relies on the list's toString. LikeDetailsPerUser does not override toString, so each
        // element prints in the default class-name-and-hash form.
        return "LikeDetailsPerFoto{" +
                "likeDetailItems=" + likeDetailItems +
                '}';
    }
}
