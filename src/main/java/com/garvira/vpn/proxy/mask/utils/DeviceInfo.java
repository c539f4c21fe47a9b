/*
 * Static helpers that report device and app facts: SIM operator name, version code, system
 * language, OS release, current hour and device model. Each reads the platform on every call and
 * keeps no state.
 */
package com.garvira.vpn.proxy.mask.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfo {

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // the fixed 101 is returned instead.
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 101;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentHour() {

        // Gives the hour of day (0–23) in the default time zone as unpadded text, e.g. "7", not
        // "07".
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
