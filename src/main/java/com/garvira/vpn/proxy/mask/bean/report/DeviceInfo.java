/*
 * Gson bean for the device details in a usage report, mapping each field to a PascalCase JSON key.
 * The nested network, CPU, memory and display groups are created eagerly, so they serialize as
 * objects even if nothing fills them. Unlike AppInfo, no field here carries @Expose, so a Gson
 * built to require that annotation would leave all of them out.
 */
package com.garvira.vpn.proxy.mask.bean.report;

import com.google.gson.annotations.SerializedName;

import common.framework.base.bean.BaseBean;

public class DeviceInfo extends BaseBean {

    @SerializedName("Model")
    public String model;
    @SerializedName("Brand")
    public String brand;
    @SerializedName("AndroidID")
    public String androidId;
    @SerializedName("AndroidSDK")
    public int androidSdk;
    @SerializedName("Network")
    public NetworkInfo network = new NetworkInfo();
    @SerializedName("CPU")
    public CpuInfo cpu = new CpuInfo();
    @SerializedName("Language")
    public String language;
    @SerializedName("Country")
    public String country;
    @SerializedName("Memory")
    public MemoryInfo memory = new MemoryInfo();
    @SerializedName("Display")
    public DisplayInfo display = new DisplayInfo();


    /**
     * Network state: an int under "InUse" and the active network's type name under "Type".
     */
    public static class NetworkInfo extends BaseBean {

        @SerializedName("InUse")
        public int inUse;
        @SerializedName("Type")
        public String type;


    }

    /**
     * Processor details: core count, model string and architecture name, each under its own JSON
     * key.
     */
    public static class CpuInfo extends BaseBean {

        @SerializedName("Core")
        public int core;
        @SerializedName("Model")
        public String model;
        @SerializedName("Arch")
        public String arch;

    }

    /**
     * Both sizes are ints, so whatever fills them must choose units that keep the values within
     * int range.
     */
    public static class MemoryInfo extends BaseBean {

        @SerializedName("RAM")
        public int ram;
        @SerializedName("InStorageSize")
        public int inStorageSize;

    }

    /**
     * Screen metrics (density is the scale factor and densityDpi the dots per inch) and the
     * connection's address, Wi-Fi name, carrier and MAC.
     */
    public static class DisplayInfo extends BaseBean {

        /**
         * For example, a 320 dpi screen has a density of 2.0 against Android's 160 dpi baseline.
         */
        @SerializedName("Density")
        public float density;
        @SerializedName("DensityDPI")
        public int densityDpi;
        @SerializedName("WidthPixels")
        public int widthPixels;
        @SerializedName("HeightPixels")
        public int heightPixels;
        @SerializedName("IPAddress")
        public String ipAddress;
        @SerializedName("WifiSSID")
        public String wifiSsid;
        @SerializedName("Carrier")
        public String carrier;
        @SerializedName("MacAddress")
        public String macAddress;

    }
}
