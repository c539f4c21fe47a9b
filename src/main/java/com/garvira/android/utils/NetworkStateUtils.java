package com.garvira.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the current connection for the device report; each gives "" when unknown.
 */
public class NetworkStateUtils {

    /** The first IPv4 address of an interface that is not the loopback. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are taken in enumeration order, so with several networks the first listed
            // wins; IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no address matches or the enumeration throws, including when it returns
        // null.
        return "";
    }

    /** The SSID of the Wi-Fi network, without the quotes Android puts around it. */
    public static String getWifiSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // Every quote is removed, not just the outer pair: a quoted "Home" becomes Home.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    private static WifiInfo wifiInfo(Context context) {
        // The Wi-Fi service is taken from the application context, not the caller's.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }
}
