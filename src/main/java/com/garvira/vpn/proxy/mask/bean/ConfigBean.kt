/*
 * Holds five integer settings that Gson fills from JSON keys such as ConnWait and AdShowCount,
 * with @Expose marking each one for Gson's expose-only mode.
 */
package com.garvira.vpn.proxy.mask.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default of 0, so Kotlin also generates a no-argument constructor, and a
 * key missing from the JSON reads as 0.
 */
data class ConfigBean(
    @SerializedName("ConnWait")
    @Expose
    val connWait: Int = 0,
    @SerializedName("IntervalTime")
    @Expose
    val intervalTime: Int = 0,
    @SerializedName("ConfigIntervalMin")
    @Expose
    val configIntervalMin: Int = 0,
    @SerializedName("AdClickCount")
    @Expose
    val adClickCount: Int = 0,
    @SerializedName("AdShowCount")
    @Expose
    val adShowCount: Int = 0,
)
