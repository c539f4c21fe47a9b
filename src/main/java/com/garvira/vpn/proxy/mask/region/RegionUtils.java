/*
 * Decides whether traffic should go through the proxy from two region signals, the country in the
 * analytics tracker's parameters and the country of the device's first locale, combined with two
 * switches read from AppConfig.
 */
package com.garvira.vpn.proxy.mask.region;

import android.os.Build;

import com.garvira.commonlibrary.util.AnalyticsTracker;
import com.garvira.vpn.proxy.mask.base.BaseApplication;
import com.garvira.vpn.proxy.mask.utils.AppConfig;

import com.garvira.commonlibrary.util.Logger;

public class RegionUtils {

    private static final String TAG = "a";

    public static boolean isChinaIp() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(BaseApplication.getInstance());

        String country = analyticsTracker.getVipParams().getString("country");

        Logger.log(TAG, "isCnIp: ", country);

        // Any country string containing "CN" in any case counts as a match; a missing value counts
        // as not China.
        if (country != null && country.toUpperCase().contains("CN"))
            return true;

        return false;
    }

    public static boolean isChineseLanguage() {
        String country = "";

        // Android N and later expose a locale list, of which only the first entry is checked;
        // older versions use the single legacy locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = BaseApplication.getInstance().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = BaseApplication.getInstance().getResources().getConfiguration().locale.getCountry();
        }

        Logger.log(TAG, "isCnLang: ", country);

        if (country.toUpperCase().contains("CN"))
            return true;

        return false;
    }

    /**
     * Outcome: a non-China IP gives true; a China IP with the IP switch off gives false; a China
     * IP with the switch on and a CN locale returns the language switch; a China IP with the
     * switch on and any other locale falls through to true.
     */
    public static boolean shouldUseProxy() {
        if (!isChinaIp()) { //不是中国IP就走代理
            Logger.log(TAG, "不是中国IP: ");
            return true;
        } else {
            if (!AppConfig.isCnIpEnabled())
                return false;

            if (isChineseLanguage()) {
                if (AppConfig.isCnLangEnabled())
                    return true;

                return false;
            }
        }

        return true;
    }
}
