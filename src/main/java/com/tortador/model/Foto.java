/*
 * Describes one photo by id, image URL and owner uid, and keeps its likes two ways: as a list and
 * as a map keyed by String. Both collections start empty, the getters hand out the live objects,
 * and the setters swap in whatever reference is passed, including null.
 */
package com.tortador.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Foto {
    private List<Like> likesList = new ArrayList<>();
    private Long fotoId;
    private String imageUrl;
    private Long ownerUid;
    /**
     * Package-private, unlike the other fields, and independent of likesList: adding a Like to one
     * collection leaves the other unchanged.
     */
    Map<String, Like> LikesMap = new HashMap<>();


    public Long getFotoId() {
        return fotoId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Like> getLikesList() {
        return likesList;
    }

    public Map<String, Like> getLikesMap() {
        return LikesMap;
    }

    public Long getOwnerUid() {
        return ownerUid;
    }

    public void setFotoId(Long fotoId) {
        this.fotoId = fotoId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLikesList(List<Like> likesList) {
        this.likesList = likesList;
    }

    public void setLikesMap(Map<String, Like> likesMap) {
        LikesMap = likesMap;
    }

    public void setOwnerUid(Long ownerUid) {
        this.ownerUid = ownerUid;
    }
}
