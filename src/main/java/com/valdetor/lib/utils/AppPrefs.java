/*
 * Wraps the app's default SharedPreferences in a lazily created process-wide instance with typed
 * getters and setters. Five key strings are passed through PayloadDecoder once at class load, and
 * the other keys are plain literals. Every put uses commit, which writes synchronously, so the
 * value is stored when the call returns and the calling thread blocks on that write.
 */
package com.valdetor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvira.commonlibrary.util.PayloadDecoder;

public class AppPrefs {
    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static AppPrefs instance;
    private SharedPreferences prefs;

    public static String keyFirst = "";
    public static String keySecond = "";
    public static String keyThird = "";
    public static String keyFourth = "";
    public static String keyFifth = "";

    public static String currentRegionKey = "current_retion_new";
    public static String fastestRegionKey = "clikc_fastest_region";
    public static String bypassPackageKey = "byPassPkg";

    public static String googlePlayOrderIdKey = "google_play_order_id";
    public static String forbiddenPackageNamesKey = "forbidden_package_names";
    public static String showConnectedAdConfigKey = "show_connected_ad_config";


    static{
        // Runs once when the class loads, before any instance exists, replacing each field with
        // the decoder's result.
        keyFirst = PayloadDecoder.getRealData(keyFirst);
        keySecond = PayloadDecoder.getRealData(keySecond);
        keyThird = PayloadDecoder.getRealData(keyThird);
        keyFourth = PayloadDecoder.getRealData(keyFourth);
        keyFifth = PayloadDecoder.getRealData(keyFifth);
    }

    /**
     * Because the constructor is public, extra instances can be created; they all read and write
     * the same default preferences file.
     */
    public AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null)
            instance = new AppPrefs(context);
        return instance;

    }

    public void putString(String key, String value) {
        // commit returns whether the write succeeded, but callers of these put methods get no
        // result.
        prefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * The Boolean default is unboxed by getBoolean, so a null defaultValue throws
     * NullPointerException.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue){
        return prefs.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue){
        return prefs.getInt(key, defaultValue);
    }
}
