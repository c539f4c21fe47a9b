/*
 * A process-wide logcat wrapper whose many entry points funnel into four writers (d, info,
 * warnTagged, errorTagged), and each writer does nothing while enabled is false. A null tag falls
 * back to "Logger", and a null message is written as the text "null".
 */
package com.garvira.commonlibrary.util

import android.util.Log

/**
 * The app's one logger: writes to logcat while enabled (the application enables it for debuggable
 * builds).
 */
object Logger {
    private const val TAG = "Logger"

    @JvmField
    var enabled = false

    /**
     * Ignores its argument and returns the same object; it does not change enabled.
     */
    @JvmStatic
    fun getInstance(enabled: Boolean): Logger = this

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Joins the parts with spaces, so callers can pass values of any type. */
    @JvmStatic
    fun log(tag: String?, vararg parts: Any?) {
        // Each part becomes text through toString, with nulls as "null"; for example log("t", 1,
        // null) writes "1 null".
        d(tag, parts.joinToString(" "))
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (enabled) Log.d(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun debug(msg: String?) = d(TAG, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun debugTagged(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun info(msg: String?) = info(TAG, msg)

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        if (enabled) Log.i(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun warn(msg: String?) = warnTagged(TAG, msg)

    @JvmStatic
    fun warnTagged(tag: String?, msg: String?) {
        if (enabled) Log.w(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun error(msg: String?) = errorTagged(TAG, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?) = errorTagged(tag, msg)

    @JvmStatic
    fun logError(tag: String?, msg: String?) = errorTagged(tag, msg)

    @JvmStatic
    fun errorTagged(tag: String?, msg: String?) {
        if (enabled) Log.e(tag ?: TAG, msg.toString())
    }
}
