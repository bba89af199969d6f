/*
 * Holds three persisted int tallies as a Sugar ORM record, so they can be saved to and loaded from
 * the app's SQLite database. Each tally can be overwritten with its setter or moved by a delta
 * with its update method.
 */
package com.tortador.model;

import com.orm.SugarRecord;

public class Counters extends SugarRecord{
    private int tubeCnt;
    private int notificationCnt;
    private int messageCnt;

    public Counters() {
        super();
    }

    public int getMessageCnt() {
        return messageCnt;
    }

    public int getNotificationCnt() {
        return notificationCnt;
    }

    public int getTubeCnt() {
        return tubeCnt;
    }

    public void setMessageCnt(int messageCnt) {
        this.messageCnt = messageCnt;
    }

    public void setNotificationCnt(int notificationCnt) {
        this.notificationCnt = notificationCnt;
    }

    public void setTubeCnt(int tubeCnt) {
        this.tubeCnt = tubeCnt;
    }

    /**
     * Adds cnt to the in-memory tally, so a negative cnt lowers it. Nothing clamps the result, int
     * addition wraps on overflow, and the database sees the change only once the record is saved.
     */
    public void updateMessageCnt(int cnt) {
        messageCnt+=cnt;
    }

    public void updateNotificationCnt(int cnt) {
        notificationCnt += cnt;
    }

    public void updateTubeCnt(int cnt) {
        tubeCnt += cnt;
    }
}
