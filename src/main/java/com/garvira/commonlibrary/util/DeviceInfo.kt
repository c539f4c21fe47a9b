/*
 * Holds device and app facts in mutable static fields that start with defaults and are overwritten
 * by collectDeviceInfo, while networkType is read fresh on each call instead. Until collection
 * runs, the fields hold empty strings, version code 0, and the locale, SDK level, brand and model
 * seen at class load. A failure in reading package or installer data leaves those fields as they
 * were or empty, and does not stop the rest of the collection.
 */
package com.garvira.commonlibrary.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.garvira.commonlibrary.AppContext
import java.util.Locale

/**
 * Device and app facts that the reports carry; collectDeviceInfo fills them once at start.
 */
object DeviceInfo {
    @JvmField
    var deviceId: String = ""
    @JvmField
    var versionName: String = ""
    @JvmField
    var versionCode: Int = 0
    @JvmField
    var locale: String = Locale.getDefault().toString()
    @JvmField
    var language: String = Locale.getDefault().language
    @JvmField
    var sdkVersion: Int = Build.VERSION.SDK_INT
    @JvmField
    var brand: String = Build.BRAND ?: ""
    @JvmField
    var model: String = Build.MODEL ?: ""
    /** The store the app came from, its distribution channel. */
    @JvmField
    var installer: String = ""
    /** ISO code of the SIM's country, lower case as the telephony service gives it, or "". */
    @JvmField
    var simCountry: String = ""

    @SuppressLint("HardwareIds")
    @JvmStatic
    @Suppress("DEPRECATION")
    fun collectDeviceInfo(context: Context) {
        // ANDROID_ID can come back null, so the id falls back to an empty string rather than
        // storing null in a non-null field.
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = info.versionName ?: ""
            // Uses the deprecated Int versionCode, which is why the method suppresses deprecation
            // warnings.
            versionCode = info.versionCode
        } catch (e: Exception) {
            Logger.warn("package info: ${e.message}")
        }
        // Any failure here, such as an unknown package name, yields an empty installer instead of
        // aborting the collection.
        installer = try {
            context.packageManager.getInstallerPackageName(context.packageName) ?: ""
        } catch (e: Exception) {
            ""
        }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        simCountry = telephony?.simCountryIso ?: ""
        // The locale fields are refreshed here, so a locale change after class load is picked up
        // each time this runs.
        locale = Locale.getDefault().toString()
        language = Locale.getDefault().language
    }

    /** "wifi", "mobile", "other" or "none", for the current default network. */
    @JvmStatic
    fun networkType(): String {
        val manager = AppContext.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, yields "none"; a network with both Wi-Fi
        // and cellular transports is reported as "wifi" because that test comes first.
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    }
}
