/*
 * Receives Firebase Cloud Messaging pushes, logs the "message" data entry and rebroadcasts it
 * inside the app through broadcastMessage. Messages from topics pass the topic check but are
 * broadcast the same way as any other message.
 */
package com.tortador;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Null when the payload has no "message" key; the null is still logged and broadcast.
        String text=message.getData().get("message");
        Log.w("MyFcmListenerService", "Message: "+text );
        broadcastMessage(getApplicationContext(),text);
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

    }

    static void broadcastMessage(Context context,String message)
    {
        Log.w("MyFcmListenerService","updateMyActivity: "+ message);
        Intent intent =new Intent();
        intent.setAction("obulus_push_unique_name");
        // Restricting the intent to this app's package keeps the broadcast from reaching other
        // apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra("message",message);
        context.sendBroadcast(intent);
    }

}
