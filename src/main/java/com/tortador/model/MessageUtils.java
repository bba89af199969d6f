package com.tortador.model;

/**
 * Chat state kept per remote user: the msgId the last history reply gave, sent with the next
 * history request (0 loads from the start).
 */
public class MessageUtils {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
