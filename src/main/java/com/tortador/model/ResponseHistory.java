/*
 * History reply: a msgId, a userId string and a list of Response messages, all read from JSON in
 * one Gson pass and written back to JSON by toString.
 */
package com.tortador.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ResponseHistory extends ResponseHandler {
    private long msgId;
    private String userId;
    private ArrayList<Response> messages;

    /**
     * Gson builds each nested Response through that class's no-argument constructor, so every
     * message gets sts -1 and false flags wherever its JSON leaves them out. messages is null if
     * the key is missing.
     */
    public static ResponseHistory deserialize(String msg) {
        return new Gson().fromJson(msg, ResponseHistory.class);
    }

    public ArrayList<Response> getMessages() {
        return messages;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    public ResponseHistory() {
        super();
    }

    public void setMessages(ArrayList<Response> messages) {
        this.messages = messages;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
