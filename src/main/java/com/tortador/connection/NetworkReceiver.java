/*
 * Acts on broadcasts only while an active network is connected. If the last login is more than
 * three minutes old, it logs in again in the background, except for the "ALARM" action, which
 * starts LocationService instead. Timestamps are written and parsed with the same yyyy-MM-dd
 * HH:mm:ss pattern in the device's local time zone.
 */
package com.tortador.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tortador.location.LocationService;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NetworkReceiver extends BroadcastReceiver {
	public static String currentTimestamp() {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String dateStr = null;
	    
    	try {
    		dateStr = sdf.format(new Date());
    	} catch(Exception ex) {
	    	ex.printStackTrace();
	    }
	    return dateStr;
	}
	
	public boolean isSessionExpired() {
        try {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	Date lastLoginDate = sdf.parse(AppPreferences.getLastLoginTimestamp());
        	Date now = new Date();
        	long diff = now.getTime() - lastLoginDate.getTime();
        	
        	// toMinutes truncates, so 3 min 59 s counts as 3 and is not expired, while 4 min or
        	// more is.
        	return TimeUnit.MILLISECONDS.toMinutes(diff) > 3;
        	
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparsable stored timestamp counts as not expired, so no re-login happens.
        return false;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null && // connected to the internet
			    activeNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			
			if (isSessionExpired()) {
				
				if (!intent.getAction().equals("ALARM")) {
					Log.w("NetworkReceiver", "LOGIN");
					// The timestamp is stored before the login is sent, so any further broadcast
					// within three minutes skips re-login, whatever the login's outcome.
					GlobalVariable.preferences.setLastLoginTimestamp(currentTimestamp());
					GlobalVariable.connectionManager.loginSilently(
							GlobalVariable.preferences.getUserEmail(), 
							GlobalVariable.preferences.getUserPassword());
				}
			} 
			
			if (intent.getAction().equals("ALARM")) {
				Log.w("NetworkReceiver", "ALARM");
				context.startService(new Intent(context, LocationService.class));
			}
		}
	}

}
