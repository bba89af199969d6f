/*
 * Turns raw server push strings into saved notification items, chat listener callbacks and Android
 * drawer notifications. Replies to sends reach handleReceived through messageListener; it reads
 * the method name and dispatches to the text, online-notification, notification-list or multicast
 * path. Replies to history requests reach processHistory through historyListener. Each path saves
 * NotificationItem records and raises LocalDb counters, then posts listener calls and the notify
 * methods to a Handler created with the bus. The inherited messages map holds a msgId for each
 * user, which history replies set and tm items reset.
 */
package com.tortador.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tortador.ActionsMenuActivity;
import com.tortador.R;
import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.model.MessageUtils;
import com.tortador.model.MultiMessage;
import com.tortador.model.NotificationItem;
import com.tortador.model.Response;
import com.tortador.model.ResponseHandler;
import com.tortador.model.ResponseHistory;
import com.tortador.poi.NotificationsMapActivity;
import com.tortador.poi.PushTubeActivity;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * Receives raw server pushes, routes them by method name and turns them into stored notification
 * items, listener callbacks and drawer notifications. The chat listener and remoteUser decide
 * whether a text goes to an open chat or to the drawer.
 */
public class MessagingBus extends GlobalVariable {

    /// handler
    private Handler handler = new Handler();
    /// context
    public Context context;
    /// text message listener
    MessagingBus.PushListener listener;
    /// last chat user
    String remoteUser = "";
    /// notifications
    ArrayList<NotificationItem> items = new ArrayList<>();


    /**
     * The context comes from the inherited getInstance(). The Handler field is created during this
     * same construction, and a no-argument Handler binds to the constructing thread's Looper. The
     * bus must therefore be built on a thread that has one, and every runnable posted below runs
     * on that thread.
     */
    public MessagingBus() {
        this.context = getInstance();
    }

    /// on pop check result
    final ApiCallback popCheckListener = new ApiCallback() {
        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String result) {
            // The result text is ignored; the callback only compares the connected pop value with
            // the session pop value again.
            checkPop();

        }
    };

    /// check pop
    final void checkPop() {
        // When the two pop values differ, a warning is logged; this method does nothing more
        // itself.
        if(!isPopMatching()) {

            Log.w("PUSHER", "Wrong PoP will disconnect an connect");
        }
    }

    final ApiCallback messageListener = new ApiCallback() {
        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String result) {

            // Replies to sendMessage arrive here and go through the same dispatcher as server
            // pushes, so a reply that carries a known method name is handled like a push.
            handleReceived(result);
        }
    };

    /// no-op callback
    final ApiCallback noopListener = new ApiCallback() {

        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String result) {

        }
    };

    /// on history
    final ApiCallback historyListener = new ApiCallback() {
        @Override
        public void onProgress() {
        }

        @Override
        public void onResult(String history) {

            // Replies to sendHistoryRequest land here.
            processHistory(history);

        }
    };


    /// send text message
    public synchronized void sendMessage(Response message) {
        try {
            // The reply is delivered to messageListener and so to handleReceived. A userId that is
            // not a decimal long makes parseLong throw; the stack trace is printed and nothing is
            // sent.
            GlobalVariable.connectionManager.sendPrivateMessage(messageListener, message.getMessage(),
                    Long.parseLong(message.getUserId()), message.getXm());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// update msgId
    public synchronized void updateMsgId(String remoteUserId, Long msgId) {

        try {
            // processHistory calls this with the current remoteUser as the key. An existing entry
            // has only its msgId replaced; otherwise a new MessageUtils holding just that msgId is
            // stored.
            if (messages.containsKey(remoteUserId) == true) {

                /// set msgId
                messages.get(remoteUserId).setMsgId(msgId);
            } else {

                /// found nothing then create new
                MessageUtils item = new MessageUtils();
                item.setMsgId(msgId);

                messages.put(remoteUserId, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// get msgId
    public synchronized long getMsgId(String remoteUserId, boolean reset) {

        // With reset true the stored value is ignored: getMsgId("7", true) returns 0 even when the
        // map holds 42 for "7". An unknown user also yields 0. A reset read does not clear the
        // stored value.
        if (messages.containsKey(remoteUserId) == true && reset == false) {
            return messages.get(remoteUserId).getMsgId();
        } else {
            return 0;
        }
    }

    /// send history request
    public synchronized void sendHistoryRequest(ResponseHistory history) {

        // There is no try block here, so a non-numeric userId's NumberFormatException reaches the
        // caller. The reply comes back later through historyListener.
        connectionManager.getPrivateMessageHistory(historyListener, history.getMsgId(), Long.parseLong(history.getUserId()));
    }

    /// process new message
    private void processTextMessage(final Response message) {
        Log.w("PushSetvice", "processTextMessage");

        try {

            // The sender id and the message's xm value are passed with a null channel. The
            // online-notification path does the reverse and passes a null xm with the channel
            // name.
            connectionManager.setMessageChannel(Long.parseLong(message.getUserId()), message.getXm(), null);

            /// mark sender as unread
            LocalDb.addUnread(message.getUserId());

            /// if listening for message then send event
            if (listener != null && remoteUser.equals(message.getUserId())) {
                // The text goes to the listener only when one is set and the sender equals the
                // user set through setRemoteUser. Every other text becomes a drawer notification,
                // including one from another user while a chat is open. Both runnables hold the
                // same message object, which the steps below may rewrite before they run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        /// fire listener
                        listener.onMessage(message);
                    }
                });
            } else {

                /// notify push in notifcation drawer
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        notifyText(message);
                    }
                });
            }

            // A positive xp value adds a second, separate notice besides the chat or drawer one.
            if (message.getXp() > 0) {

                // Text without "noticed" is rerouted as "xp-0-LootSeal". Split on "-" that gives
                // ["xp","0","LootSeal"], so processOnlineNotification saves a LootSeal item and
                // posts a drawer notification with no acknowledgement. Text containing "noticed"
                // only shows a level notice, e.g. "+15xp " followed by the xp_loot_seal string.
                if (!message.getMessage().contains("noticed")) {


                    message.setChannel("xp-0-" + "LootSeal");
                    processOnlineNotification(message);

                } else {

                    NotificationItem item = new NotificationItem();
                    item.setMessage("+" + message.getXp() + "xp " + context.getString(R.string.xp_loot_seal));
                    GlobalVariable.serverKeySender.showLevelNotification(item, R.drawable.ntf_xp_sm, 0);

                }

            }

            /// is not tubemessage
            if (message.getTube() != null && message.getTube() != true) {

                // Only an explicit false tube flag reaches this; null skips it. The welcome branch
                // saves a welcome item and posts a drawer notification, and the shared message
                // object keeps the channel "welcome".
                message.setChannel("welcome");
                processOnlineNotification(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// message processing
    public void handleReceived(String rawData) {

        Log.w("PUSHER", "Received message: " + rawData);

        // Null or empty input is dropped before any parsing.
        if (rawData == null || rawData.equals("") == true) {
            return;
        }

        try {

            /// parsing
            ResponseHandler handler = ResponseHandler.deserialize(rawData);


            // The payload is parsed twice: first as a ResponseHandler to read the method name,
            // then as the concrete type for that method. Unknown method names match no branch and
            // are ignored. The local variable named handler hides the Handler field, which is why
            // the otc branch writes this.handler.
            if ("onTextMessage".equals(handler.getMethod())) {

                Response item = Response.deserialize(rawData);

                // A text whose channel is set and is not the literal string "null" is treated as
                // an online event, such as a profile view. Only texts without a channel follow the
                // chat path.
                if (item.getChannel() != null && !item.getChannel().equals("null")) {
                    processOnlineNotification(item);
                } else {
                    processTextMessage(item);
                }


            } else if ("otc".equals(handler.getMethod())) {

            	/// otc notifier
                final Response message = Response.deserialize(rawData);

                // Unlike plain texts, otc messages go to any registered listener whatever
                // remoteUser is. A userId of "-1" is skipped, and a null userId throws and is
                // caught below.
                if (message.getUserId().equals("-1") == false && listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            /// fire listener
                            listener.onMessage(message);
                        }
                    });
                }
            } else if ("ntf".equals(handler.getMethod())) {


                // The raw string is passed on because the item list is read from its "items"
                // field.
                processNotificationList(rawData);

                /// multi message
            } else if ("onMultiMessage".equals(handler.getMethod())) {

                MultiMessage message = MultiMessage.deserialize(rawData);
                processMulticast(message);

            }
        } catch (Exception e) {

            // Any parse or processing error ends handling of this push, leaving only a stack
            // trace.
            e.printStackTrace();
        }

    }

    /**
     * Builds the drawer entry for a multicast, titled with its title and showing its description;
     * tapping it opens ActionsMenuActivity.
     */
    private void notifyMulticast(MultiMessage message) {


        Log.w("PushSetvice", "notifyForMulticast");

        try {

            Notification.Builder builder = new Notification.Builder(context);
            Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
            StringBuilder bigText = new StringBuilder();

            builder.setContentTitle(message.getTitle());
            builder.setContentText(message.getDesc());

            // The counter is raised even when notifications are disabled in settings, because that
            // setting is checked only at posting time.
            LocalDb.addNotificationCount(1);

            Intent startAppIntent = new Intent(context, ActionsMenuActivity.class);
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(R.drawable.in_nt);
            builder.setSound(defaultSoundUri);
            builder.setOnlyAlertOnce(false);
            builder.setAutoCancel(true);
            // bigText stays empty here, so the expanded view adds no text.
            bigStyle.bigText(bigText.toString());
            NotificationManager mNM =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A setting value of "1" suppresses posting. Id 3 is used only for multicasts, so a
            // new multicast replaces the previous one in the drawer instead of stacking.
            if (GlobalVariable.preferences.getSettingsDisableNotifications().equals("1") != true) {

                // Send the notification.
                mNM.notify(3, bigStyle.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Handler thread for texts that were not delivered to an open chat.
     */
    final void notifyText(Response message) {


        Log.w("PushSetvice", "notifyForTextMessage");

        try {

            Notification.Builder builder = new Notification.Builder(context);
            Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
            StringBuilder bigText = new StringBuilder();

            Intent intent = new Intent();

            // The message count rises for every text, whether or not a drawer notification is
            // posted.
            LocalDb.addMessageCount(1);

            /// if tubemessage
            if(message.getTube() != null && message.getTube() == true)
            {
                LocalDb.addTubeCount(1);
                // processTextMessage has already called addUnread for this sender, so a tube text
                // is recorded twice.
                LocalDb.addUnread(message.getUserId());
            }

            // A tube flag that is true or null posts a notification. An explicit false only
            // updates counters, and processTextMessage has already routed that case as a welcome
            // notification.
            boolean enabled = true;

            /// is not tubemessage
            if(message.getTube() != null && message.getTube() != true)
            {
                enabled = false;
            }


            builder.setContentTitle(context.getString(R.string.message_from) + message.getDname());
            builder.setContentText(message.getMessage());

            Intent startAppIntent = new Intent(context, PushTubeActivity.class);
            startAppIntent.putExtra("userId", message.getUserId());
            startAppIntent.putExtra("userDname", message.getDname());
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The userId and userDname extras open the chat with the sender. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for each target activity, so a newer
            // text overwrites these extras for an older notification still in the drawer.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(R.drawable.in_nt);
            builder.setSound(defaultSoundUri);
            builder.setOnlyAlertOnce(false);
            builder.setAutoCancel(true);
            bigStyle.bigText(bigText.toString());
            NotificationManager mNM =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 1 is reserved for texts, so each new text replaces the previous entry instead of
            // adding another.
            if (GlobalVariable.preferences.getSettingsDisableNotifications().equals("1") != true && enabled) {

                // Send the notification.
                mNM.notify(1, bigStyle.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the short channel names that processOnlineNotification sets ("LootSeal",
     * "SpendSealP", "SpareSeal", "welcome") as well as the raw "vp-", "on-", "f-", "fr-", "lf-",
     * "uf-" and "lv" forms.
     */
    private void notifyOnline(Response message) {


        Log.w("PushSetvice", "notifyForOnlineNotification");

        try {

            Notification.Builder builder = new Notification.Builder(context);
            Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
            StringBuilder bigText = new StringBuilder();


            // Here enabled means something other than in processOnlineNotification: it only marks
            // channels that must not raise the notification count. SpareSeal is the only channel
            // that sets it.
            boolean enabled = false;

            /// vp
            if (message.getChannel().startsWith("vp-")) {

                builder.setContentTitle(message.getDname());
                builder.setContentText(context.getString(R.string.checked_your_profile));
                // Only the profile-view case fills the expanded text, with the display name
                // followed by the string; the others leave it empty.
                bigText.append(message.getDname() + context.getString(R.string.checked_your_profile));

                /// On
            } else if (message.getChannel().startsWith("on-")) {


                builder.setContentTitle(message.getDname());
                builder.setContentText("Is now Online");


                /// Friend request accepted
            } else if (message.getChannel().startsWith("f-")) {

                /// set title
                builder.setContentTitle(message.getDname());
                // The "f-" test runs before "fr-", but "fr-..." does not start with "f-", so the
                // two cases stay separate.
                builder.setContentText(context.getString(R.string.accepted_your_fr));

                /// friend request
            } else if (message.getChannel().startsWith("fr-")) {

                /// set title
                builder.setContentTitle(message.getDname());
                builder.setContentText(context.getString(R.string.send_you_fr));

                /// lf
            } else if (message.getChannel().startsWith("lf-")) {

                /// set title
                builder.setContentTitle(message.getDname());
                builder.setContentText(context.getString(R.string.just_styled_you));

                /// uf
            } else if (message.getChannel().startsWith("uf-")) {

                /// set title
                builder.setContentTitle(message.getDname());
                builder.setContentText(context.getString(R.string.new_foto_uploaded_from_user));

                /// LEVELUP
            } else if (message.getChannel().startsWith("lv")) {

                builder.setContentTitle(context.getString(R.string.lvl_up));
                builder.setContentText(context.getString(R.string.grats_lvl_upgrated));

            } else if (message.getChannel().startsWith("SpendSealP")) {


                builder.setContentTitle(message.getDname());
                builder.setContentText(context.getString(R.string.spend_seal_passive_not_message));

            } else if (message.getChannel().
                    startsWith("LootSeal")) {


                builder.setContentTitle(message.getDname());
                builder.setContentText(context.getString(R.string.picked_coin_of_yous));

            } else if (message.getChannel().
                    startsWith("SpareSeal")) {


                enabled = true;

                // SpareSeal takes its title from the poi display name and its text from the
                // message that processOnlineNotification built.
                builder.setContentTitle(message.getPoiDname());
                builder.setContentText(message.getMessage());

            } else if (message.getChannel().
                    startsWith("welcome")) {


                builder.setContentTitle(message.getDname());
                builder.setContentText(message.getMessage());
            }



            /// add 1 to notification count
            if(enabled == false) {


                // For example, a "vp-" event adds 1 to the count, while a SpareSeal event adds
                // nothing.
                LocalDb.addNotificationCount(1);
            }

            // A channel that matches none of the branches still produces a notification, only
            // without title and text.
            Intent startAppIntent = new Intent(context, ActionsMenuActivity.class);
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(R.drawable.in_nt);
            builder.setSound(defaultSoundUri);
            builder.setOnlyAlertOnce(false);
            builder.setAutoCancel(true);
            bigStyle.bigText(bigText.toString());
            NotificationManager mNM =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // All online events share id 2, so a profile view replaces an earlier level-up notice
            // in the drawer.
            if (GlobalVariable.preferences.getSettingsDisableNotifications().equals("1") != true) {

                // Send the notification.
                mNM.notify(2, bigStyle.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processNotificationList(String rawMessage) {


        try {

            // This replaces the items field; the posted runnable hands notifyLoginList the batch
            // it had when posted.
            final ArrayList<NotificationItem> batch = items = JsonParser.parseNotifications(
                    JsonParser.toJsonArray(JsonParser.toJsonObject(rawMessage).getString("items")));

            // Each item is normalised and saved before the summary is posted. A null ch throws,
            // and the caught exception stops the loop, so later items are neither saved nor
            // summarised.
            for (NotificationItem notify : items
                    ) {

                if (notify.getCh().equals("tm")) {

                    Log.w("Push Service", "Found tm Item");

                    // Setting 0 makes getMsgId return 0 for this user until a history reply stores
                    // a new value.
                    if (messages.containsKey(notify.getUid().toString()) == true) {

                        /// reset to reload
                        messages.get(notify.getUid().toString()).setMsgId(Long.valueOf(0));
                    }

                    /// if true then its tube mode
                    if (notify.getTube() != null && notify.getTube() == true) {

                        /// transform into a loot chest message
                        notify.setCh("LootSeal");

                        // A tube text is saved as LootSeal and adds its cnt, not 1, to the tube
                        // count; a cnt of 3 adds 3.
                        LocalDb.addTubeCount(notify.getCnt());

                    }

                } else if (notify.getCh().startsWith("xp-")) {

                    // The third part separated by dashes picks the kind: "xp-10-SpendSealP" splits
                    // into ["xp","10","SpendSealP"] and is saved as "SpendSealP". Fewer than three
                    // parts throws ArrayIndexOutOfBoundsException and ends the batch. Any other
                    // third part keeps the full xp channel.
                    String[] channel = notify.getCh().split("-");

                    if (channel[2].startsWith("LootSeal")) {

                        notify.setCh("LootSeal");

                    } else if (channel[2].startsWith("SpendSealP")) {

                        notify.setCh("SpendSealP");


                    }
                }

                // Every item processed is saved, including tm items that were not renamed.
                notify.save();
            }

            // The summary is posted only after the whole batch has been saved.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    notifyLoginList(batch);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sums up one batch as a single drawer notification that opens NotificationsMapActivity.
     */
    private void notifyLoginList(ArrayList<NotificationItem> notifications) {


        Log.w("PushSetvice", "notifyForOnLoginNotificationList");

        try {
            // An empty batch posts nothing and changes no counters.
            if (notifications.size() > 0) {

                Notification.Builder builder = new Notification.Builder(context);
                Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
                StringBuilder bigText = new StringBuilder();
                bigText.append(context.getString(R.string.new_notifications));
                builder.setContentTitle(context.getString(R.string.new_notifications_from));

                // This counts the items in the batch, and that number is added to the notification
                // count.
                int itemCount = 0;
                int messageCount = 0;
                ArrayList<String> dnames = new ArrayList<String>();

                for (NotificationItem item : notifications
                        ) {

                    // Names are de-duplicated in the order first seen and null names are skipped,
                    // so items named A, B, A give the text "A,B".
                    if (item.getDname() != null && dnames.contains(item.getDname()) == false) {

                        dnames.add(item.getDname());
                    }


                    itemCount++;

                    // Tube tm items were renamed LootSeal earlier, so both forms count as
                    // messages. Example: a tm item with cnt 2, a LootSeal item with cnt 1 and a vp
                    // item give itemCount 3 and messageCount 3, and the first two senders are
                    // marked unread.
                    if (item.getCh().startsWith("tm") || item.getCh().startsWith("LootSeal")) {

                        LocalDb.addUnread(String.valueOf(item.getUid()));

                        messageCount += item.getCnt();
                    }
                }

                // Both counters are raised before the disabled-notifications check, so they change
                // even when nothing is posted.
                LocalDb.addNotificationCount(itemCount);
                LocalDb.addMessageCount(messageCount);

                /// set dnames
                builder.setContentText(TextUtils.join(",", dnames));

                Intent startAppIntent = new Intent(context, NotificationsMapActivity.class);
                startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                builder.setSmallIcon(R.drawable.in_nt);
                builder.setSound(defaultSoundUri);
                builder.setOnlyAlertOnce(false);
                builder.setAutoCancel(true);
                bigStyle.bigText(bigText.toString());
                NotificationManager mNM =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Id 0 belongs to batch summaries, so a new batch replaces the previous summary.
                if (GlobalVariable.preferences.getSettingsDisableNotifications().equals("1") != true) {

                    // Send the notification.
                    mNM.notify(0, bigStyle.build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processMulticast(MultiMessage multicast) {

        Log.w("PushSetvice", "processMulticast");

        try {

            // The multicast is stored as a "multicast" item, with fid1 as its uid and fid2 as its
            // fid.
            NotificationItem item = new NotificationItem();
            item.setCh("multicast");
            item.setCnt(1);
            item.setUid(multicast.getFid1());
            item.setDname(multicast.getTitle());
            item.setMessage(multicast.getDesc());
            item.setFid(multicast.getFid2());
            // getDate gives the current UTC time as yyyy-MM-dd HH:mm:ss, the same form used to
            // fill missing timestamps in processOnlineNotification.
            item.setTs(getDate());
            item.save();

            GlobalVariable.serverKeySender.showMulticastNotification(multicast);

            // The drawer post comes after the save and the serverKeySender notice, so a failing
            // save skips both notices.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    notifyMulticast(multicast);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// process history
    private void processHistory(String rawData) {

        try {
            /// deserialize history response
            final ResponseHistory history = ResponseHistory.deserialize(rawData);

            /// set last msgId from server
            updateMsgId(remoteUser, Long.valueOf(history.getMsgId()));

            // The msgId is written before this null check, so a reply without messages still
            // updates it. It is stored under the remoteUser that is current when the reply
            // arrives.
            if (history.getMessages() != null) {

                LinkedHashMap<Long, Response> historyList = new LinkedHashMap<Long, Response>();

                for (Response itemh : history.getMessages()) {

                    // Entries whose userId equals the logged-in user id are flagged as sent and as
                    // history; others keep their parsed flags. A null userId throws and is caught
                    // below, so the listener gets nothing.
                    if (itemh.getUserId().equals(GlobalVariable.preferences.getUserId())) {

                        itemh.setIsSend(true);
                        itemh.setIsHistory(true);
                    }

                    // The key comes from getXm(), which increments a shared counter on every call,
                    // so each history entry gets its own key and the server msgId plays no part in
                    // the order. The map is only filled here; listener.onHistory gets the parsed history
                    // object as it is.
                    historyList.put(Long.valueOf(getXm()), itemh);
                }

                /// if listening then deliver history
                if (listener != null) {

                    // The listener is told only when the reply has a messages list and a listener
                    // is set at that moment.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            listener.onHistory(history);
                        }
                    });
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current UTC time formatted as yyyy-MM-dd HH:mm:ss; the preset string is returned
     * only if formatting throws.
     */
    public String getDate() {

        String str = "00-00-0000 00:00";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date();
            str = dateFormat.format(date);
        } catch (Exception e) {
        }
        return str;
    }

    public long getXm() {
        // Post-increment returns the counter's current value and then advances it: with
        // lastSyncTime at 10, the call returns 10 and leaves 11. The counter is shared through
        // GlobalVariable and is not synchronized here.
        return GlobalVariable.lastSyncTime++;
    }

    private void processOnlineNotification(final Response message) {


        Log.w("PushSetvice", "processOnlineNotification");

        try {

            // A missing or empty timestamp is replaced with the current UTC time, so every saved
            // item carries one.
            if (message.getTs() == null || message.getTs().isEmpty()) {

                message.setTs(getDate());
            }

            /// post drawer notification
            boolean enabled = false;
            /// send acknowledgement
            boolean showApi = true;
            // Two flags steer the tail: enabled posts notifyOnline on the Handler, and showApi
            // sends the channel back through setMessageChannel. The prefixes are tested in order,
            // and "vp-", "on-", "f-", "fr-", "lf-", "uf-" and "lv" leave showApi true.
            NotificationItem i = new NotificationItem();

            if (message.getChannel().startsWith("vp-")) {

                i.setCh("vp");
                i.setCnt(1);
                // Long.parseLong throws on a null or non-numeric userId. The exception is caught
                // at the end, so nothing is saved, posted or sent.
                i.setUid(Long.parseLong(message.getUserId()));
                i.setDname(message.getDname());
                i.setTs(message.getTs());
                i.save();

                enabled = true;

            } else if (message.getChannel().startsWith("on-")) {

                i.setCh("on");
                i.setCnt(1);
                i.setUid(Long.parseLong(message.getUserId()));
                i.setDname(message.getDname());
                i.setTs(message.getTs());
                i.save();

                enabled = true;

                /// f
            } else if (message.getChannel().startsWith("f-")) {

                i.setCh("f");
                i.setCnt(1);
                i.setUid(Long.parseLong(message.getUserId()));
                i.setDname(message.getDname());
                i.setTs(message.getTs());
                i.save();

                enabled = true;

                /// fr
            } else if (message.getChannel().startsWith("fr-")) {

                i.setCh("fr");
                i.setCnt(1);
                i.setUid(Long.parseLong(message.getUserId()));
                i.setDname(message.getDname());
                i.setTs(message.getTs());
                i.save();

                enabled = true;

                /// lf another channel
            } else if (message.getChannel().startsWith("lf-")) {

                i.setCh("lf");
                i.setCnt(1);
                i.setUid(Long.parseLong(message.getUserId()));
                i.setDname(message.getDname());
                // Only lf and uf carry the fid, and lf also stores xp.
                i.setFid(message.getFid());
                i.setTs(message.getTs());
                i.setXp(message.getXp());
                i.save();

                enabled = true;

                /// uf subtype photo upload another channel
            } else if (message.getChannel().startsWith("uf-")) {

                i.setCh("uf");
                i.setCnt(1);
                i.setUid(Long.parseLong(message.getUserId()));
                i.setDname(message.getDname());
                i.setFid(message.getFid());
                i.setTs(message.getTs());
                i.save();

                enabled = true;

                /// xp
            } else if (message.getChannel().startsWith("xp-")) {


                // The third dash part decides the kind: "xp-25-LootSeal" gives
                // ["xp","25","LootSeal"]. Fewer than three parts throws and is caught below. The
                // count, timestamp and poi are set first for every kind.
                String[] channel = message.getChannel().split("-");
                i.setCnt(1);
                i.setTs(message.getTs());
                i.setPoi(message.getPoi());

                /// ads xp
                if (channel[2].startsWith("LootSeal")) {
                    i.setCh("LootSeal");
                    i.setXp(message.getXp());

                    i.setUid(Long.parseLong(message.getUserId()));
                    i.setDname(message.getDname());
                    i.setPoi(message.getPoi());
                    i.setPoiDname(message.getPoiDname());
                    i.save();

                    enabled = true;
                    showApi = false;
                    // The channel is rewritten to the short name that notifyOnline matches; the
                    // full "xp-..." form would hit none of its branches.
                    message.setChannel("LootSeal");

                } else if (channel[2].startsWith("SpendSealP")) {

                    i.setCh("SpendSealP");
                    i.setXp(message.getXp());

                    i.setUid(Long.parseLong(message.getUserId()));
                    i.setDname(message.getDname());
                    i.setPoi(message.getPoi());
                    i.setPoiDname(message.getPoiDname());
                    i.save();

                    enabled = true;
                    // SpendSealP keeps showApi true, so the acknowledgement goes out with the
                    // short "SpendSealP" name instead of the full xp channel.
                    message.setChannel("SpendSealP");

                } else if (channel[2].startsWith("SpareSeal")) {

                    // SpareSeal builds a text but never saves the item. The item is shown through
                    // serverKeySender, and the drawer notification uses the same text as its
                    // message.
                    i.setMessage("+" + message.getXp() + "xp \n" + "+1 " + message.getPoiDname()
                            + " obulus coin" + context.getString(R.string.xp_stay_in_poi) + message.getPoiDname());

                    enabled = true;
                    showApi = false;
                    message.setChannel("SpareSeal");
                    message.setMessage(i.getMessage());

                    GlobalVariable.serverKeySender.showLevelNotification(i, R.drawable.ntf_xp_sm, R.drawable.coin_m);
                } else {
                    // Unknown xp kinds save nothing and post nothing.
                    showApi = false;
                }

                /// level channel
            } else if (message.getChannel().startsWith("lv")) {


                i.setCh("lv");
                i.setCnt(1);
                i.setTs(message.getTs());
                i.setXp(message.getXp());
                // Level-up items carry only count, timestamp and xp, with no user.
                i.save();

                enabled = true;

                /// lp (log poi)
            } else if (message.getChannel().startsWith("lp")) {


                i.setCh("lp");
                i.setCnt(1);
                i.setTs(message.getTs());
                i.setPoi(message.getPoi());
                i.setMessage(context.getString(R.string.logged_out_from) + message.getPoiDname());
                i.setPoiDname(message.getPoiDname());

                // A logout from a poi is shown only through serverKeySender. The item is not
                // saved, and neither the drawer nor the server hears of it.
                GlobalVariable.serverKeySender.showLevelNotification(i, 0, 0);

                enabled = false;
                showApi = false;

            } else if (message.getChannel().startsWith("welcome")) {


                i.setCh("welcome");
                i.setCnt(1);
                i.setTs(message.getTs());
                i.setMessage(context.getString(R.string.welcome_1)
                        + message.getDname() + context.getString(R.string.welcome_2));
                i.setDname(message.getDname());
                i.setUid(Long.parseLong(message.getUserId()));
                i.save();

                // Welcome items are saved and posted but not acknowledged to the server.
                showApi = false;
                enabled = true;
            } else {
                // Channels that match no prefix are ignored entirely.
                showApi = false;
            }

            if (enabled) {
                // The caller may rewrite the channel before this runs, so the posted one is restored.
                final String postedChannel = message.getChannel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setChannel(postedChannel);
                        notifyOnline(message);
                    }
                });
            }

            if (showApi) {
                // The user id is parsed only when present, and the xm argument is null.
                // processTextMessage does the reverse, passing xm with a null channel.
                connectionManager.setMessageChannel(
                        message.getUserId() != null ? Long.parseLong(message.getUserId()) : null,
                        null, message.getChannel());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These setters are synchronized, but the message paths read listener and remoteUser without holding
     * the lock.
     */
    public synchronized void setListener(MessagingBus.PushListener listener) {
        this.listener = listener;
    }

    public synchronized void setRemoteUser(String remote) {
        // remoteUser is matched against a text's userId to route it to the listener, and it keys
        // the msgId stored from history replies. Its initial value "" matches no sender with a
        // non-empty id.
        this.remoteUser = remote;
    }

    /**
     * This class calls both methods only through the Handler, never on the thread that parsed the
     * push.
     */
    public interface PushListener {

        /**
         * Receives chat texts from the current remoteUser and every otc message whose userId is
         * not "-1".
         */
        public void onMessage(Response response);

        /**
         * Receives the parsed history reply unchanged, and only when it contains a messages list.
         */
        public void onHistory(ResponseHistory response);
    }

    private boolean isPopMatching() {

        // Compares the connected pop with the session pop as strings; any difference counts as a
        // mismatch.
        return preferences.getConnectedPop().equals(preferences.getUserSessionPop());
    }

}
