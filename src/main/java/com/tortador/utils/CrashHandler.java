/*
 * Construction alone activates the handler: the constructor records the previous default handler
 * and registers this object for every thread in the process. The activity passed in serves as the
 * context used to launch MapActivity when a crash arrives.
 */
package com.tortador.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tortador.location.MapActivity;

// Reopens the map screen and kills the process on any uncaught exception.
public class CrashHandler  implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.w("MyExceptionHandler" , "uncaughtException");
        ex.printStackTrace();
        Intent intent = new Intent(this.activity, MapActivity.class);
        // CLEAR_TOP removes activities stacked above an existing MapActivity instead of adding
        // another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        this.activity.startActivity(intent);


        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
