/*
 * Message payload with a title, a description and two optional Long ids, fid1 and fid2, built
 * straight from JSON.
 */
package com.tortador.model;

import com.google.gson.Gson;

public class MultiMessage extends Method{
    private String desc;
    private String title;
    private Long fid1, fid2;

    /**
     * Makes a new Gson on each call and maps same-named JSON keys onto the fields. Missing keys
     * stay null, unknown keys are ignored, and malformed JSON makes Gson throw.
     */
    public static MultiMessage deserialize(String json) {
        return new Gson().fromJson(json, MultiMessage.class);
    }

    public String getDesc() {
        return desc;
    }

    public Long getFid1() {
        return fid1;
    }

    public Long getFid2() {
        return fid2;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFid1(Long fid1) {
        this.fid1 = fid1;
    }

    public void setFid2(Long fid2) {
        this.fid2 = fid2;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
