/*
 * Sends named analytics events about VPN connect attempts, connect results, list failures and app
 * opens through the AnalyticsTracker obtained from the stored application. Each connect and open
 * event picks a vip or common name from the live feature flag. The open-time and failure events
 * attach a Bundle of device details, and both also pack several fields into one comma-joined mix
 * parameter.
 */
package com.garvira.vpn.proxy.mask.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.valdetor.lib.entry.ServerConfigEntry;
import com.garvira.commonlibrary.AppContext;
import com.garvira.commonlibrary.util.AnalyticsTracker;
import com.garvira.vpn.proxy.mask.config.ServerConfigManager;
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs;
import com.garvira.vpn.proxy.mask.flags.FeatureFlags;
import com.garvira.vpn.proxy.mask.utils.DeviceInfo;

public class VpnAnalytics {
    public static void reportConnectSuccess() {
        String event;
        // The flag is read on every call, so a change between calls switches the event name right
        // away.
        boolean isVip = FeatureFlags.INSTANCE.getFEATURE_LIVE_ENABLED();
        if (isVip){
            event = "vip_connect_successed";
        } else {
            event = "common_connect_successed";
        }
        logEvent(event);
    }

    public static void reportConnect() {
        String event;
        boolean isVip = FeatureFlags.INSTANCE.getFEATURE_LIVE_ENABLED();
        if (isVip){
            event = "vip_connect";
        } else {
            event = "common_connect";
        }
        logEvent(event);
    }

    public static void reportVpnListFailed() {
        logEvent("vpn_list_get_failed");
    }

    public static void reportOpenTime() {
        String  event;
        boolean isVip = FeatureFlags.INSTANCE.getFEATURE_LIVE_ENABLED();
        if (isVip){
            event = "open_time_vip";
        } else {
            event = "open_time_common";
        }

        // Falls back to the selected server's country, then to the language
        String country;
        if(!TextUtils.isEmpty(com.garvira.commonlibrary.util.DeviceInfo.simCountry)){
            country = com.garvira.commonlibrary.util.DeviceInfo.simCountry;
        }else{
            // Looks up the in-memory server config for the currently chosen protocol; a missing
            // entry, missing info or empty country drops to the language fallback.
            ServerConfigEntry selected = ServerConfigManager.Companion.getMemoryServers().get(VpnProtocolPrefs.INSTANCE.getProtocol());
            if(selected!=null && selected.getInfo()!=null && !TextUtils.isEmpty(selected.getInfo().getCountry())){
                country = selected.getInfo().getCountry();
            }else{
                // The prefix keeps a language value distinguishable from a real country within the
                // same country1 parameter.
                country = "language:"+com.garvira.commonlibrary.util.DeviceInfo.language;
            }
        }

        Bundle data = new Bundle();
        data.putString("country1",country);
        data.putString("local_time", DeviceInfo.getCurrentHour());
        data.putString("phone_model", DeviceInfo.getDeviceModel());
        data.putString("app_version", ""+DeviceInfo.getAppVersionCode(AppContext.getApplication()));
        data.putString("android_version", ""+DeviceInfo.getOsVersion());
        // Joins the fields in a fixed order with commas: country, SIM operator, hour, model,
        // version code, OS version; the operator appears only here, not as its own key.
        String sb = country + "," + DeviceInfo.getSimOperator(AppContext.getApplication()) + "," +
                DeviceInfo.getCurrentHour() + "," + DeviceInfo.getDeviceModel() + "," +
                DeviceInfo.getAppVersionCode(AppContext.getApplication()) + "," +
                DeviceInfo.getOsVersion();
        data.putString("mix", sb);
        logEvent(event,data);
    }

    /**
     * Both arguments are appended as given; StringBuilder writes a null argument as the text null.
     */
    public static void reportConnectFailed(String reson,String ipinfo) {
        String  event ;
        boolean isVip = FeatureFlags.INSTANCE.getFEATURE_LIVE_ENABLED();
        if (isVip){
            event = "vip_connect_failed";
        } else {
            event = "common_connect_failed";
        }
        Bundle data = new Bundle();
        StringBuilder sb = new StringBuilder();
        // Fields are written as key:value pairs separated by commas, with ip last and no trailing
        // comma.
        sb.append("language:").append(DeviceInfo.getSystemLanguage()).append(",");
        sb.append("net_operator:").append(DeviceInfo.getSimOperator(AppContext.getApplication())).append(",");
        sb.append("model:").append(DeviceInfo.getDeviceModel()).append(",");
        sb.append("reason:").append(reson).append(",");
        sb.append("ip:").append(ipinfo);
        data.putString("mix", sb.toString());
        logEvent(event,data);
    }
    /**
     * Both overloads look up the tracker from the application stored in AppContext, which
     * BaseApplication sets in attachBaseContext before onCreate runs.
     */
    public static void logEvent(String event) {
        AnalyticsTracker.getInstance(AppContext.getApplication()).logEvent(event);
    }

    public static void logEvent(String event,Bundle values) {
        AnalyticsTracker.getInstance(AppContext.getApplication()).logEvent(event,values);
    }
}
