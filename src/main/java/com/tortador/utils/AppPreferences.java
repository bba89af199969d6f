/*
 * Wraps the app's default SharedPreferences with static getters and instance setters for
 * individual keys, and stores every value as a string except one boolean gender flag. Building an
 * instance assigns the shared static prefs field, so the static getters only work after some
 * instance exists; GlobalVariable.onCreate builds one at startup. The last known location is kept
 * as Gson JSON of a Loc and parsed back the same way. Each setter opens its own editor and commits
 * at once.
 */
package com.tortador.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.tortador.model.Loc;

public class AppPreferences {


    /**
     * Static, so every instance and all static getters share one handle; it stays null until the
     * constructor runs, and a getter called before that throws a NullPointerException.
     */
    private static SharedPreferences prefs;


    /**
     * Reassigns the shared handle on each construction; contexts of the same app all resolve to
     * the same default preferences file, so the data seen does not change.
     */
    public AppPreferences(Context context){
        AppPreferences.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Falls back to the string "0" when nothing is stored, while most getters here fall back to an
     * empty string.
     */
    public static String getMapTypeIndex(){
        return prefs.getString("0", "0");
    }
    public static String getShowTutorial(){
        return prefs.getString("1", "");
    }
    /**
     * Reads the stored JSON twice, once to test for emptiness and once to parse it; when nothing
     * has been saved, the fixed default Loc is returned instead of null.
     */
    public static Loc getLastLocation(){
        if(!prefs.getString("","").isEmpty()){
            return  new Gson().fromJson(prefs.getString("",""), Loc.class);
        }
        return  new Loc(23.699997, 38.078901);
    }

    public static String getCsmToken(){
        return prefs.getString("CSM_TOKEN", "");
    }
    public static String getLastLoginTimestamp(){
        return prefs.getString("LAST_LOGIN_TIMESTAMP", "");
    }
    /**
     * GlobalVariable.sendKey uses the returned string as the action of a local broadcast, so an
     * unset key gives an empty action.
     */
    public static String getRegistrationComplete(){
        return prefs.getString("REGISTRATION_COMPLETE", "");
    }
    public static String getGcmToken(){
        return prefs.getString("GCM_TOKEN", "");
    }
    public static String getSentTokenToServer(){
        return prefs.getString("SENT_TOKEN_TO_SERVER", "");
    }


    /**
     * Serialises the Loc with Gson under the same key getLastLocation reads; commit writes
     * synchronously before returning, and GlobalVariable.updateLocation calls this for every
     * location update it handles.
     */
    public void setLastLocation(Loc currentLoc){
        String data = new Gson().toJson(currentLoc, Loc.class);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("", data);
        editor.commit();
    }


    public void setMapTypeIndex(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("0", value);
        editor.commit();
    }
    public void clearUserGender(boolean checked){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USER_GENDER", false);
        editor.commit();
    }
    public void setShowTutorial(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("1", value);
        editor.commit();
    }

    public void setCsmToken(String key){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CSM_TOKEN", key);
        editor.commit();
    }
    /**
     * GlobalVariable.onCreate overwrites this on every process start with
     * NetworkReceiver.currentTimestamp().
     */
    public void setLastLoginTimestamp(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LAST_LOGIN_TIMESTAMP", value);
        editor.commit();
    }

    public void setGcmToken(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GCM_TOKEN", value);
        editor.commit();
    }

    /**
     * GlobalVariable.sendKey sets this to "true" just before it passes the token to ServerApi.
     */
    public void setSentTokenToServer(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SENT_TOKEN_TO_SERVER", value);
        editor.commit();

    }
    public void setSettingsOnlyFemale(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SETTINGS_ONLY_FEMALE", value);
        editor.commit();

    }

    public void setSettingsOnlyMale(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SETTINGS_ONLY_MALE", value);
        editor.commit();

    }

    public String getSettingsOnlyFemale(){
        return prefs.getString("SETTINGS_ONLY_FEMALE", "");
    }
    public void setSettingsDisableNotifications(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SETTINGS_DISABLE_NOTIFICATIONS", value);
        editor.commit();
    }
    public String getSettingsOnlyMale(){
        return prefs.getString("SETTINGS_ONLY_MALE", "");
    }



    public void setUserUsername(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_USERNAME", value);
        editor.commit();

    }
    public String getSettingsDisableNotifications(){
        return prefs.getString("SETTINGS_DISABLE_NOTIFICATIONS", "");
    }

    public void setUserAbout(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_ABOUT", value);
        editor.commit();

    }
    public String getUserSessionPop(){
        return prefs.getString("USER_SESSION_POP", "");
    }
    /**
     * Unlike the other getters, falls back to null rather than an empty string, so callers must
     * check for null.
     */
    public String getConnectedPop(){
        return prefs.getString("CONNECTED_POP", null);
    }

    public void setUserId(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_ID", value);
        editor.commit();

    }
    public String getUserUsername(){
        return prefs.getString("USER_USERNAME", "");
    }
    public void setUserSession(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_SESSION", value);
        editor.commit();

    }
    public String getUserId(){
        return prefs.getString("USER_ID", "");
    }
    public void setUserEmail(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_EMAIL", value);
        editor.commit();

    }
    public String getUserSession(){
        return prefs.getString("USER_SESSION", "");
    }

    public void setUserPassword(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_PASSWORD", value);
        editor.commit();

    }
    public String getUserEmail(){
        return prefs.getString("USER_EMAIL", "");
    }

    public String getUserPassword(){
        return prefs.getString("USER_PASSWORD", "");
    }

}
