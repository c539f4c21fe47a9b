/*
 * Base for analytics events. An event gets a name, and a ReportParams through attach, which at
 * once fills shared device fields from DeviceInfo. Callers add their own keys with addParam, and
 * report sends the name and all keys when isEnabled allows it.
 */
package com.garvira.commonlibrary.report;

import android.text.TextUtils;

import com.garvira.commonlibrary.util.DeviceInfo;

/**
 * 所有自定义EVENT 必须继承此类
 */

public abstract class ReportEvent {
    private ReportParams params;
    private String eventName;

    /**
     * ReportFactory reaches this through newInstance, which needs a no-argument constructor; an
     * event made this way has a null name unless a subclass overrides getName.
     */
    public ReportEvent() {
    }

    /**
     * @param eventName 事件名称
     */
    public ReportEvent(String eventName) {
        this.eventName = eventName;
    }

    public void attach(ReportParams params) {
        this.params = params;
        if (this.params != null)
            fillCommonParams();
    }

    /**
     * A subclass can override this to return false, which makes report skip send and return false.
     */
    public boolean isEnabled() {
        return true;
    }


    private String keyAndroidId = "android_id";

    private String keyVersion = "version";
    private String keyBuildNumber = "build_number";
    private String keyLang = "lang";

    private String keyOsVersion = "os_version";
    private String keyBrand = "brand";
    private String keyModel = "model";
    private String keyNetwork = "network";
    private String keyCountry = "country1";
    private String keyInstaller = "installer";

    public static String customLanguage;

    public void fillCommonParams() {
        if (this.params != null) {
            params.put(keyAndroidId, DeviceInfo.deviceId);
            params.put(keyVersion, DeviceInfo.versionName);
            // versionCode and sdkVersion are joined to an empty string so that they are stored as
            // strings.
            params.put(keyBuildNumber, DeviceInfo.versionCode + "");
            params.put(keyLang, DeviceInfo.locale);

            params.put(keyOsVersion, DeviceInfo.sdkVersion + "");
            params.put(keyBrand, DeviceInfo.brand);
            params.put(keyModel, DeviceInfo.model);
            params.put(keyNetwork, DeviceInfo.networkType());
            params.put(keyInstaller, DeviceInfo.installer);

            // The country value falls back in order: the SIM country, then customLanguage, then
            // the device language prefixed with "language:". For example, with no SIM country and
            // customLanguage unset, a language L gives "language:L".
            if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
                params.put(keyCountry, DeviceInfo.simCountry);
            } else if (!TextUtils.isEmpty(customLanguage)) {
                params.put(keyCountry, customLanguage);
            } else {
                params.put(keyCountry, "language:" + DeviceInfo.language);
            }
        }

    }

    public boolean report() {
        return isEnabled() && params.send(getName());
    }

    /**
     * 添加参数
     *
     * @param key   参数key
     * @param value 参数value
     * @return 返回当前对象，可以链式填充参数
     */
    public ReportEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getName() {
        return eventName;
    }
}
