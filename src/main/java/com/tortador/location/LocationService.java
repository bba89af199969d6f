/*
 * Runs as a started service that collects a short burst of GPS fixes and reports the result. Each
 * start request asks for GPS updates and schedules a task that stops them 10 seconds later.
 * Meanwhile the listener records the latest fix in lastLocation and sets locationChanged. If a fix
 * arrived, it is broadcast inside the app and, when a session id is stored, sent to the server. A
 * session error, or a window with no fix, triggers a new login with the saved credentials, and the
 * login reply stores new user and session ids.
 */
package com.tortador.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.tortador.connection.ApiCallback;
import com.tortador.model.Loc;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;

import org.json.JSONObject;

public class LocationService extends Service {
	/**
	 * Last location broadcast, which is reused as the position sent with any re-login.
	 */
	Loc currentLoc;
    LocationManager locationManager = null;
    Location lastLocation;
    /**
     * Set by the listener on each fix and cleared at the end of the timed stop task, so it
     * reflects only the current window.
     */
    boolean locationChanged = false;
    final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.w("LOCATION SERVICE", "onCreate");
        initLocationManager();
    }
    
    final ApiCallback loginCallback = new ApiCallback(){
		@Override
		public void onProgress() {}
		 @Override
		public void onResult(String result) {
			storeLoginResponse(result);			
		}
	 };
	 
    final ApiCallback updateCallback = new ApiCallback(){
		@Override
		public void onProgress() {}
		 @Override
		public void onResult(String result) {
			 // Both tests match substrings of the raw reply: a "SessionError" reply logs in again,
			 // and any other reply without "error" removes the GPS listener.
			 if (result.contains("SessionError")){
					GlobalVariable.connectionManager.login(GlobalVariable.preferences.getUserEmail(), GlobalVariable.preferences.getUserPassword(),currentLoc, loginCallback);
				}   
				else if (!result.contains("error"))
				{
					locationManager.removeUpdates(locationListeners[0]);
				}
		}
	 };
	 static void storeLoginResponse(String result) {
		 // Replies containing "error" leave the stored ids unchanged; a parse failure or missing
		 // key is printed and ignored, possibly after the user id was already saved.
		 if (!result.contains("error")) {	
				JSONObject json;
				try {
					json = JsonParser.toJsonObject(result);
					GlobalVariable.preferences.setUserId(json.getString("userId"));	
					GlobalVariable.preferences.setUserSession(json.getString("sessionId"));		 
				} catch (Exception e) {			
					e.printStackTrace();
				}  	
			}  	
	 }

	 /**
	  * Built during field initialization with this service, which also gives lastLocation its
	  * first, empty Location; index 0 is the GPS listener used by startLocationUpdates.
	  */
	 LocationUpdateListener[] locationListeners = new LocationUpdateListener[] {
	        new LocationUpdateListener(this, LocationManager.GPS_PROVIDER),
	    };

	 

    
    final void broadcastLocation(Context context,Loc loc) {
    	Intent in = new Intent();
    	in.setAction("LocFromService");
    	in.putExtra("loc", loc);
    	sendBroadcast(in);
    	currentLoc = loc;
    	 // The update is sent only when a session id is stored, while the broadcast above goes out
    	 // in every case.
    	 if (!GlobalVariable.preferences.getUserSession().isEmpty())
    		 GlobalVariable.connectionManager.updateLocation(loc.getLon(), loc.getLat(), updateCallback);    	
    }



	@Override
    public void onDestroy()
    {
        Log.w("LOCATION SERVICE", "onDestroy");
        super.onDestroy();
        // Cancels a pending 10-second stop task so that it does not run after the service is gone.
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            for (int i = 0; i < locationListeners.length; i++) {
                try {
                    
                    locationManager.removeUpdates(locationListeners[i]);
                    
                } catch (Exception ex) {
                    Log.w("LOCATION SERVICE", "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initLocationManager() { 
        Log.w("LOCATION SERVICE", "initializeLocationManager");     
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);  
        }
        
    }   
    private void startLocationUpdates(){
    	try {           
            // Requests at most one update per 1000 ms, and only after a move of 1 metre;
            // permission or provider failures are logged, and the timed stop below is still
            // scheduled.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,locationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            Log.w("LOCATION SERVICE", "fail to request location update, ignore", ex);           
        } catch (IllegalArgumentException ex) {
            Log.w("LOCATION SERVICE", "gps provider does not exist " + ex.getMessage());          
        }
    	    // after 10 seconds stop the GPS updates and report the last fix, or log in again if none arrived
    	    handler.postDelayed(new Runnable() {
    	    	 public void run() {
    	            Log.w("LOCATION SERVICE", "STOPPING UPDATES");
    	            locationManager.removeUpdates(locationListeners[0]);
    	            if(locationChanged){
    	            	broadcastLocation(LocationService.this.getApplicationContext(),new Loc(lastLocation.getLongitude(), lastLocation.getLatitude()));
    	            }
    	            else{
    	            	GlobalVariable.connectionManager.login(GlobalVariable.preferences.getUserEmail(), GlobalVariable.preferences.getUserPassword(), currentLoc, loginCallback);
    	            }
    	            locationChanged = false;
    	    	 }
    	    }, 10000);
    	
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.w("LOCATION SERVICE", "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        startLocationUpdates();
        // START_STICKY asks the system to restart the service after it is killed; each
        // onStartCommand call requests updates again and posts another stop task.
        return START_STICKY;
    }

	
}
