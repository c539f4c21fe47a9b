/*
 * Stores the app's settings as strings in a content provider and reads them back as booleans,
 * ints, longs or strings. A read passes the key as the last path segment of a config URI and takes
 * the value from the provider's getType. A write sends a config_key/config_value pair through
 * insert on the base URI. Each typed getter returns the caller's default when the value is missing
 * or empty, and the int and long getters also return it when the text does not parse. The static
 * helpers pair each fixed key with its own default and go through the lazily built singleton.
 */
package com.garvira.vpn.proxy.mask.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garvira.commonlibrary.AppContext;
import com.garvira.vpn.proxy.mask.base.BaseApplication;
import com.garvira.vpn.proxy.mask.bean.UpdateVersionBean;

public class AppConfig {

    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built object.
     */
    private static volatile AppConfig instance;
    private ContentResolver resolver = null;

    /**
     * Takes its ContentResolver from BaseApplication.getInstance(), so the first getInstance call
     * must happen after that application object exists.
     */
    private AppConfig() {
        resolver = BaseApplication.getInstance().getContentResolver();
    }

    private String readRawValue(String key) {
        String uriString = "content://com.garvira.vpn.proxy.mask.provider.config/" + key;
        Uri uri = Uri.parse(uriString);
        String value = null;
        try {
            value = resolver.getType(uri);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The key is not in this URI; it travels in the ContentValues. Exceptions are printed and
     * swallowed, so a caller cannot tell whether the write landed.
     */
    private void writeRawValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("config_key", key);
        values.put("config_value", value);
        try {
            String uriString = "content://com.garvira.vpn.proxy.mask.provider.config";
            Uri uri = Uri.parse(uriString);
            resolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so stored text like
     * "yes" or "1" reads as false, not as the default.
     */
    public Boolean getBooleanValue(String key, Boolean defValue) {
        String value = readRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * A null Boolean is stored as the text "null", and that later reads back as false rather than
     * the default.
     */
    public void putBooleanValue(String key, Boolean value) {
        writeRawValue(key, value + "");
    }

    /**
     * A value that is not a number or does not fit in an int, such as "abc" or "3000000000", falls
     * back to defValue.
     */
    public int getIntValue(String key, int defValue) {
        String value = readRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return defValue;
        }
    }

    public void putIntValue(String key, int value) {
        writeRawValue(key, value + "");

    }

    /**
     * Same fallback as getIntValue, but the range is a long's.
     */
    public long getLongValue(String key, long defValue) {
        String value = readRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            return defValue;
        }
    }

    public void putLongValue(String key, long value) {
        writeRawValue(key, value + "");
    }

    /**
     * A stored empty string cannot be told apart from a missing key; both return defValue.
     */
    public String getStringValue(String key, String defValue) {
        String value = readRawValue(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return value;
    }

    public void putStringValue(String key, String value) {
        writeRawValue(key, value);
    }


    /** 应用安装时间 */
    public static final String KEY_APP_INSTALL_TIME = "app_install_time";

    public static final String KEY_FIRST_INSTALL = "first_install";
    /** 上次是否点击的是一键连接 */
    public static final String KEY_LAST_CLICK_IS_FAST_SERVER = "last_click_is_fast_server";

    /** 是否同意隐私政策 */
    public static final String KEY_PRIVACY_POLICY = "is_privacy_policy";

    /** splash间隔多久显示一次 */
    private static final String KEY_SPLASH_INTERVAL_TIME = "splash_interval_time";
    /**
     * AppLifecycleTracker multiplies this value by 60 * 1000, so it is read as minutes. With the
     * default 0, the splash shows on every return to the foreground after any time away.
     */
    public static int getSplashIntervalTime() {
        return getInstance().getIntValue(KEY_SPLASH_INTERVAL_TIME, 0);
    }

    public static void setSplashIntervalTime(int time) {
        getInstance().putIntValue(KEY_SPLASH_INTERVAL_TIME, time);
    }

    /** 云端配置间隔多久更新一次 */
    private static final String KEY_CLOUD_CONFIG_INTERVAL_TIME = "cloud_config_interval_time";
    public static int getCloudConfigIntervalTime() {
        return getInstance().getIntValue(KEY_CLOUD_CONFIG_INTERVAL_TIME, 0);
    }

    public static void setCloudConfigIntervalTime(int time) {
        getInstance().putIntValue(KEY_CLOUD_CONFIG_INTERVAL_TIME, time);
    }

    private static final String KEY_PROXY = "proxyself";
    public static boolean isProxySelf() {
        return AppConfig.getInstance().getBooleanValue(KEY_PROXY, false);
    }
    public static void setProxySelf(boolean proxySelf) {
        AppConfig.getInstance().putBooleanValue(KEY_PROXY, proxySelf);
    }

    private static final String KEY_CN_IP_ENABLE = "cn_ip_enable";
    /**
     * Defaults to true, unlike most flags here, so the feature counts as on until it is stored as
     * false.
     */
    public static boolean isCnIpEnabled() {
        return getInstance().getBooleanValue(KEY_CN_IP_ENABLE, true);
    }
    public static void setCnIpEnabled(boolean enable) {
        getInstance().putBooleanValue(KEY_CN_IP_ENABLE, enable);
    }

    private static final String KEY_CN_LANG_ENABLE = "cn_lang_enable";
    public static boolean isCnLangEnabled() {
        return getInstance().getBooleanValue(KEY_CN_LANG_ENABLE, false);
    }
    public static void setCnLangEnable(boolean isEnable) {
        getInstance().putBooleanValue(KEY_CN_LANG_ENABLE, isEnable);
    }

    private static final String KEY_BIT_INTERCEPT_ENABLE = "bit_intercept_enabled";
    /**
     * Read-only in this class; nothing here writes this key.
     */
    public static boolean isBitInterceptEnabled() {
        return getInstance().getBooleanValue(KEY_BIT_INTERCEPT_ENABLE, false);
    }

    /** 存储正确的自动化操作协议 */
    private static final String KEY_AUTO_PROTOCOL = "auto_protocol";
    /**
     * Without a stored value, the default is 3, or 1 when AppContext.isIranCountry() is true. Once
     * a value is stored, it wins in every region.
     */
    public static int getAutoProtocol() {

        int defProtocol = 3;
        if (AppContext.isIranCountry()) {
            defProtocol = 1;
        }
        return AppConfig.getInstance().getIntValue(KEY_AUTO_PROTOCOL, defProtocol);
    }
    public static void setAutoProtocol(int protocol) {
        AppConfig.getInstance().putIntValue(KEY_AUTO_PROTOCOL, protocol);
    }

    // VPN 成功连接次数
    private static final String KEY_VPN_CONNECTED_TIMES = "vpn_connected_times";
    public static long getVpnConnectedTimes() {
        return AppConfig.getInstance().getLongValue(KEY_VPN_CONNECTED_TIMES, 0);
    }
    /**
     * Reads the current count (0 if none is stored), adds one and writes it back as a separate
     * step, e.g. 4 becomes 5.
     */
    public static void incrementVpnConnectedTimes() {
        long vpnConnectedTimes = getVpnConnectedTimes() + 1;
        AppConfig.getInstance().putLongValue(KEY_VPN_CONNECTED_TIMES, vpnConnectedTimes);
    }

    public static void setAppInstallTime(long time) {
        getInstance().putLongValue(KEY_APP_INSTALL_TIME, time);
    }

    public static long getAppInstallTime() {
        return getInstance().getLongValue(KEY_APP_INSTALL_TIME, 0L);
    }

    /**
     * Read as a long with default 0L. No method in this class sets this key.
     */
    public static long getFirstInstall() {
        return getInstance().getLongValue(KEY_FIRST_INSTALL, 0L);
    }


    public static void setPrivacyPolicy(boolean value) {
        getInstance().putBooleanValue(KEY_PRIVACY_POLICY, value);
    }

    public static boolean isPrivacyPolicy() {
        return getInstance().getBooleanValue(KEY_PRIVACY_POLICY, false);
    }




    /** 上次更新时间 */
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";

    public static void setLastUpdateTime(long time) {
        getInstance().putLongValue(KEY_LAST_UPDATE_TIME, time);
    }

    public static long getLastUpdateTime() {
        return getInstance().getLongValue(KEY_LAST_UPDATE_TIME, 0L);
    }


    /**
     * Holds the System.currentTimeMillis() of the last splash that AppLifecycleTracker launched,
     * and is compared with getSplashIntervalTime there.
     */
    public static void setSplashIntervalLateShow(long time){
        getInstance().putLongValue("splash_interval_late_show",time);
    }

    public static long getSplashIntervalLateShow(){
        return getInstance().getLongValue("splash_interval_late_show",0L);
    }

    public static void setLastClickIsFastServer(boolean isFastServer) {
        getInstance().putBooleanValue(KEY_LAST_CLICK_IS_FAST_SERVER, isFastServer);
    }

    /**
     * Defaults to true when nothing has been stored yet.
     */
    public static boolean isLastClickFastServer() {
        return getInstance().getBooleanValue(KEY_LAST_CLICK_IS_FAST_SERVER, true);
    }


    public static final String KEY_SHUNT_FUNCTION_REALIZED = "shunt_function_realized";

    /**
     * Only ever writes true. No method in this class sets the flag back to false.
     */
    public static void markShuntFunctionRealized() {
        getInstance().putBooleanValue(KEY_SHUNT_FUNCTION_REALIZED, true);
    }

    public static boolean isShuntFunctionRealized() {
        return getInstance().getBooleanValue(KEY_SHUNT_FUNCTION_REALIZED, false);
    }

    /** 连接成功后等待广告时长 */
    private static final String KEY_CONNECTED_AD_WAIT_TIME = "connected_ad_wait_time";

    /**
     * Defaults to 5 when unset or unparsable.
     */
    public static int getConnectedAdWaitTime() {
        return getInstance().getIntValue(KEY_CONNECTED_AD_WAIT_TIME, 5);
    }

    public static void setConnectedAdWaitTime(int waitTime) {
        getInstance().putIntValue(KEY_CONNECTED_AD_WAIT_TIME, waitTime);
    }

    private static final String KEY_RATE_STAR_CONNECT_INFO_USED = "rate_star_connect_info_used";

    public static boolean isRateStarConnectInfoUsed() {
        return getInstance().getBooleanValue(KEY_RATE_STAR_CONNECT_INFO_USED, false);
    }

    public static void setRateStarConnectInfoUsed(boolean rateStarConnectInfoUsed) {
        getInstance().putBooleanValue(KEY_RATE_STAR_CONNECT_INFO_USED, rateStarConnectInfoUsed);
    }

    private static final String KEY_UPDATE_VERSION_INFO = "update_version_info";

    public static void setUpdateVersionInfo(String info) {
        getInstance().putStringValue(KEY_UPDATE_VERSION_INFO, info);
    }

    /**
     * Returns null in two cases: the stored text is empty (Gson's fromJson gives null for empty
     * input), or parsing throws on malformed JSON. Callers must check for null.
     */
    public static UpdateVersionBean getUpdateVersionInfo() {
        String info = getInstance().getStringValue(KEY_UPDATE_VERSION_INFO, "");
        try {
            Gson gson = new Gson();
            return gson.fromJson(info, UpdateVersionBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String KEY_CURRENT_FAST_SERVER_IP = "current_fast_server_ip";

    public static void setCurrentFastServerIp(String serverIp) {
        AppConfig.getInstance().putStringValue(KEY_CURRENT_FAST_SERVER_IP, serverIp);
    }

    /**
     * Returns "" rather than null when no IP is stored.
     */
    public static String getCurrentFastServerIp() {
        return AppConfig.getInstance().getStringValue(KEY_CURRENT_FAST_SERVER_IP, "");
    }

    /** 上次点击该服务器的国家 */
    public static final String KEY_CURRENT_REGION = "current_region";
    public static void setCurrentRegion(String currentRegion) {
        AppConfig.getInstance().putStringValue(KEY_CURRENT_REGION, currentRegion);
    }

    public static String getCurrentRegion() {
        return AppConfig.getInstance().getStringValue(KEY_CURRENT_REGION, "");
    }
}
