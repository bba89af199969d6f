/*
 * Static helpers over Sugar ORM and the default shared preferences. Each counter update goes
 * through ensureCounters, which creates the single Counters row on first use, changes one field
 * and saves through saveCounters. saveCounters also calls BaseActivity.countersChanged so the
 * running screen refreshes. The unread-user set is read, copied, changed and written back under
 * the class lock. Notification pages are ordered newest first by ID.
 */
package com.tortador.database;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.orm.SugarRecord;
import com.tortador.BaseActivity;
import com.tortador.model.Counters;
import com.tortador.model.NotificationItem;
import com.tortador.utils.GlobalVariable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local store: the one Counters record (unseen messages, notifications and tubes), the
 * stored NotificationItems, and the ids of users with unread chat (a string set in the default
 * shared preferences, key UNREAD_UIDS). Every counter change refreshes the running screen's bar.
 */
public class LocalDb {

    public static final int PAGE_SIZE = 20;
    private static final String UNREAD_UIDS = "UNREAD_UIDS";

    /**
     * Takes the first Counters row, creating and saving an empty one when the table is empty, so
     * callers never get null. Being synchronized, two threads cannot both see an empty table and
     * insert two rows.
     */
    public static synchronized Counters ensureCounters() {
        Counters counters = SugarRecord.first(Counters.class);
        if (counters == null) {
            counters = new Counters();
            SugarRecord.save(counters);
        }
        return counters;
    }

    public static Counters getCounters() {
        return ensureCounters();
    }

    /**
     * Only called from synchronized methods, so the save and the refresh notice happen under the
     * class lock. countersChanged only posts to the main thread, so it does not block here.
     */
    private static void saveCounters(Counters counters) {
        SugarRecord.save(counters);
        BaseActivity.countersChanged();
    }

    public static synchronized void resetMessageCount() {
        Counters counters = ensureCounters();
        counters.setMessageCnt(0);
        saveCounters(counters);
    }

    public static synchronized void resetNotificationCount() {
        Counters counters = ensureCounters();
        counters.setNotificationCnt(0);
        saveCounters(counters);
    }

    public static synchronized void resetTubeCount() {
        Counters counters = ensureCounters();
        counters.setTubeCnt(0);
        saveCounters(counters);
    }

    public static synchronized void addMessageCount(int cnt) {
        Counters counters = ensureCounters();
        counters.updateMessageCnt(cnt);
        saveCounters(counters);
    }

    public static synchronized void addNotificationCount(int cnt) {
        Counters counters = ensureCounters();
        counters.updateNotificationCnt(cnt);
        saveCounters(counters);
    }

    public static synchronized void addTubeCount(int cnt) {
        Counters counters = ensureCounters();
        counters.updateTubeCnt(cnt);
        saveCounters(counters);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalVariable.getInstance());
    }

    public static synchronized void addUnread(String uid) {
        // The stored set is copied before it is changed, because the set returned by getStringSet
        // must not be modified. Adding an id that is already present leaves the set as it was.
        Set<String> uids = new HashSet<String>(prefs().getStringSet(UNREAD_UIDS, new HashSet<String>()));
        uids.add(uid);
        // commit writes synchronously, so the next read, still under the lock, sees the change.
        prefs().edit().putStringSet(UNREAD_UIDS, uids).commit();
    }

    public static synchronized void clearUnreadFor(String uid) {
        Set<String> uids = new HashSet<String>(prefs().getStringSet(UNREAD_UIDS, new HashSet<String>()));
        uids.remove(uid);
        prefs().edit().putStringSet(UNREAD_UIDS, uids).commit();
    }

    public static synchronized ArrayList<String> getUnreadUids() {
        // The list follows the HashSet's order, which is unsorted.
        return new ArrayList<String>(prefs().getStringSet(UNREAD_UIDS, new HashSet<String>()));
    }

    /**
     * Page 1 holds the newest PAGE_SIZE notifications, page 2 the next ones, and so on.
     */
    public static List<NotificationItem> loadNotificationPage(int page) {
        // Pages count from 1. Page 3 gives offset 40, so the limit "40,20" returns the 41st to
        // 60th notifications counting from the newest.
        int offset = (page - 1) * PAGE_SIZE;
        return SugarRecord.find(NotificationItem.class, null, null, null, "ID DESC",
                offset + "," + PAGE_SIZE);
    }

    public static void markNotificationsRead() {
        // Selects only items still marked new. saveInTx then writes all of them in one
        // transaction.
        List<NotificationItem> unread = SugarRecord.find(NotificationItem.class, "IS_NEW = ?", "1");
        for (NotificationItem item : unread) {
            item.setIsNew(false);
        }
        SugarRecord.saveInTx(unread);
    }

    public static void clearNotifications() {
        // Leaves the counters as they are; the notification count is reset separately by
        // resetNotificationCount.
        SugarRecord.deleteAll(NotificationItem.class);
    }
}
