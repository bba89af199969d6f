/*
 * Builds the app's long-lived singletons at process start and exposes them through public static
 * fields, along with shared state such as the current location, sound URIs and a sticker lookup
 * table. onCreate sets the instance first. It then creates the preferences, data, messaging and
 * server objects, records a login timestamp, schedules the repeating NetworkReceiver alarm and
 * fills defaults. Next it registers a receiver for push messages and location broadcasts, loads
 * the saved location and starts LocationService. The receiver hands push text to MessagingBus and
 * location broadcasts to updateLocation, which mutates the shared Loc and persists it.
 */
package com.tortador.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.orm.SugarContext;
import com.tortador.BaseActivity;
import com.tortador.R;
import com.tortador.connection.NetworkReceiver;
import com.tortador.connection.ServerApi;
import com.tortador.database.LocalDb;
import com.tortador.location.LocationService;
import com.tortador.messaging.MessagingBus;
import com.tortador.model.Loc;
import com.tortador.model.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GlobalVariable extends Application {

    public static long lastSyncTime = 0;

    public static String pendingText;
    public static Uri defaultSoundUri, alertSoundUri, messageSoundUri;
    IntentFilter intentFilter;
    private static GlobalVariable instance;

    public static DataManager dataManagement;
    public static AppPreferences preferences;
    public static MessagingBus messagingBus;
    public static ServerApi connectionManager;
    public static BaseActivity serverKeySender;
    /**
     * Created empty in onCreate, so it is null before the Application starts.
     */
    public static Map<String, MessageUtils> messages;
    public static int sdkVersion;
    /**
     * Set once in onCreate from the running SDK level, and stays false on any level below KitKat.
     */
    public static boolean isKitKatOrLater = false;
    /**
     * Loaded in onCreate from the last saved location and then changed in place by updateLocation,
     * so anyone holding this reference sees new coordinates without reassigning it.
     */
    public static Loc location;


    /**
     * Maps sticker file names "01.png" through "54.png" to the bundled drawables e1 to e54, so
     * "07.png" resolves to R.drawable.e7; any other name gives null from get.
     */
    public final static HashMap<String, Integer> stickerResources;

    static {
        stickerResources = new HashMap<String, Integer>();
        stickerResources.put("01.png", R.drawable.e1);
        stickerResources.put("02.png", R.drawable.e2);
        stickerResources.put("03.png", R.drawable.e3);
        stickerResources.put("04.png", R.drawable.e4);
        stickerResources.put("05.png", R.drawable.e5);
        stickerResources.put("06.png", R.drawable.e6);
        stickerResources.put("07.png", R.drawable.e7);
        stickerResources.put("08.png", R.drawable.e8);
        stickerResources.put("09.png", R.drawable.e9);
        stickerResources.put("10.png", R.drawable.e10);
        stickerResources.put("11.png", R.drawable.e11);
        stickerResources.put("12.png", R.drawable.e12);
        stickerResources.put("13.png", R.drawable.e13);
        stickerResources.put("14.png", R.drawable.e14);
        stickerResources.put("15.png", R.drawable.e15);
        stickerResources.put("16.png", R.drawable.e16);
        stickerResources.put("17.png", R.drawable.e17);
        stickerResources.put("18.png", R.drawable.e18);
        stickerResources.put("19.png", R.drawable.e19);
        stickerResources.put("20.png", R.drawable.e20);
        stickerResources.put("21.png", R.drawable.e21);
        stickerResources.put("22.png", R.drawable.e22);
        stickerResources.put("23.png", R.drawable.e23);
        stickerResources.put("24.png", R.drawable.e24);
        stickerResources.put("25.png", R.drawable.e25);
        stickerResources.put("26.png", R.drawable.e26);
        stickerResources.put("27.png", R.drawable.e27);
        stickerResources.put("28.png", R.drawable.e28);
        stickerResources.put("29.png", R.drawable.e29);
        stickerResources.put("30.png", R.drawable.e30);
        stickerResources.put("31.png", R.drawable.e31);
        stickerResources.put("32.png", R.drawable.e32);
        stickerResources.put("33.png", R.drawable.e33);
        stickerResources.put("34.png", R.drawable.e34);
        stickerResources.put("35.png", R.drawable.e35);
        stickerResources.put("36.png", R.drawable.e36);
        stickerResources.put("37.png", R.drawable.e37);
        stickerResources.put("38.png", R.drawable.e38);
        stickerResources.put("39.png", R.drawable.e39);
        stickerResources.put("40.png", R.drawable.e40);
        stickerResources.put("41.png", R.drawable.e41);
        stickerResources.put("42.png", R.drawable.e42);
        stickerResources.put("43.png", R.drawable.e43);
        stickerResources.put("44.png", R.drawable.e44);
        stickerResources.put("45.png", R.drawable.e45);
        stickerResources.put("46.png", R.drawable.e46);
        stickerResources.put("47.png", R.drawable.e47);
        stickerResources.put("48.png", R.drawable.e48);
        stickerResources.put("49.png", R.drawable.e49);
        stickerResources.put("50.png", R.drawable.e50);
        stickerResources.put("51.png", R.drawable.e51);
        stickerResources.put("52.png", R.drawable.e52);
        stickerResources.put("53.png", R.drawable.e53);
        stickerResources.put("54.png", R.drawable.e54);

    }
    /**
     * Both lists are filled in the same order and hold four entries each, so each index in
     * keysList lines up with the same index in valuesList.
     */
    public static final ArrayList<String> keysList;
    public static final ArrayList<String> valuesList;
    static  {
        keysList = new ArrayList<>();
        valuesList = new ArrayList<>();
        keysList.add("dfvfdv?");keysList.add("dfvffddv?");keysList.add("dfvfdfdfdfdv?");keysList.add("dfvfsdsdv?");
        valuesList.add("dfvfd");valuesList.add("dfvff");valuesList.add("dfvfdfdfdf");valuesList.add("dfvfsds");

    }

    /**
     * Handles the two actions added to intentFilter in onCreate; any other action is only logged.
     * A LocFromService intent must carry a Loc under the "loc" extra.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("PUSHER" , "Received message in broadcastReceiver with ACTION:"+intent.getAction());
            if (intent.getAction().equals("obulus_push_unique_name")) {
                String msg = intent.getStringExtra("message");
                messagingBus.handleReceived(msg);
            }else if (intent.getAction().equals("LocFromService")){
                Loc resultLoc = (Loc) intent.getSerializableExtra("loc");
                GlobalVariable.updateLocation(resultLoc.getLat(), resultLoc.getLon());
            }
        }
    };

    /**
     * Requires location to be non-null, which onCreate ensures before LocationService is started;
     * the object is changed in place and then written to preferences, so the saved value follows
     * each update.
     */
    public static void updateLocation(double lat, double lon){
        GlobalVariable.location.setLat(lat);
        GlobalVariable.location.setLon(lon);
        preferences.setLastLocation(GlobalVariable.location);
    }



    /**
     * Uses the application instance as the context; any exception, including one from a null
     * Ringtone for an unplayable URI, is only printed, so a failing sound does not throw to the
     * caller.
     */
    public static void playRingtone(Uri soundUri){
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(getInstance(), soundUri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The sent flag is written before ServerApi.updateDeviceId is called. Afterwards a local
     * broadcast goes out whose action is whatever getRegistrationComplete returns.
     */
    public static void sendKey(String token){
        Log.w("GlobalVariable" , "sending key to server.");
        preferences.setSentTokenToServer("true");
        connectionManager.updateDeviceId(token);
        LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent(preferences.getRegistrationComplete()));
    }


    public static DataManager getDataManagement() {
        return dataManagement;
    }
    public static GlobalVariable getInstance() {
        return instance;
    }
    public static AppPreferences getPreferences() {
        return preferences;
    }

    public static void setDataManagement(DataManager dataManagement) {
        GlobalVariable.dataManagement = dataManagement;
    }
    public static void setPreferences(AppPreferences preferences) {
        GlobalVariable.preferences = preferences;
    }


    // Wakes NetworkReceiver with the "ALARM" action roughly every ten minutes.
    public void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), NetworkReceiver.class);
        intent.setAction("ALARM");
        Log.w("PUSHER" , "Alarm start");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling startAlarm
        // again replaces the earlier alarm instead of adding a second one; FLAG_IMMUTABLE
        // satisfies the mutability flag newer Android levels demand.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first trigger is due immediately, then every 1000*60*10 = 600000 ms; RTC_WAKEUP
        // wakes the device, and inexact scheduling lets the system shift each delivery.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 1000*60*10, alarmIntent);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because playRingtone, sendKey and the UiLabels constants
        // reach a context through getInstance.
        instance=this;
        SugarContext.init(this);
        // Must come before setLastLoginTimestamp and getLastLocation below, which go through the
        // static prefs handle this constructor sets.
        preferences = new AppPreferences(this);
        dataManagement = new DataManager();
        serverKeySender = new BaseActivity();
        messagingBus = new MessagingBus();
        connectionManager = new ServerApi();
        messages = new HashMap<String, MessageUtils>();
        pendingText = "";
        sdkVersion = Build.VERSION.SDK_INT;
        // KITKAT is API 19, so for example SDK 19 or higher sets the flag true and SDK 18 leaves
        // it false.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT){
            isKitKatOrLater = true;
        }

        preferences.setLastLoginTimestamp(NetworkReceiver.currentTimestamp());
        startAlarm();
        LocalDb.ensureCounters();
        // Runs after the DataManager above is created, filling its null selections with empty
        // objects.
        dataManagement.ensureDefaults();
        StringUtils.init();


        intentFilter = new IntentFilter();
        intentFilter.addAction("obulus_push_unique_name");
        intentFilter.addAction("LocFromService");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older levels use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(pushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(pushReceiver, intentFilter);
        }

        // Loaded before LocationService is started; if nothing has been saved yet, this is the
        // fixed default Loc from AppPreferences.
        location = AppPreferences.getLastLocation();
        defaultSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.default_sound);
        alertSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alert);
        messageSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.message);

        startService(new Intent(this, LocationService.class));



    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices
        // SugarContext.terminate is not reached from here.
        SugarContext.terminate();
    }

}
