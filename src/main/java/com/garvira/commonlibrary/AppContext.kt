/*
 * Holds the process-wide Application and builds helpers on it: resources, strings, drawable ids,
 * system services, the app label and short toasts. The application field must be assigned before
 * any of these helpers is used, because each one reads it. The launch count is kept only in
 * memory. The channel value comes from ReportEvent.customLanguage.
 */
package com.garvira.commonlibrary

import android.app.Application
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.garvira.commonlibrary.report.ReportEvent

object AppContext {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var application: Application
    private var launchCount = 0

    /**
     * Created once, on first access, and bound to the main looper, so work posted to it runs on
     * the UI thread.
     */
    @JvmStatic
    val mainHandler by lazy(MainHandlerFactory)

    private object MainHandlerFactory : () -> Handler {
        override fun invoke(): Handler {
            return Handler(Looper.getMainLooper())
        }

    }
    init {
        System.currentTimeMillis()
    }

    @JvmStatic
    val appName: String
        get() {
            // If the label lookup throws, for example NameNotFoundException, the package name is
            // returned instead.
            return try {
                val packageManager = application.packageManager
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
                    .toString()
            } catch (e: Exception) {
                packageName
            }
        }
    val channelName: String
        @JvmStatic
        get() = ReportEvent.customLanguage ?: ""

    @JvmStatic
    fun showToast(str: String) {
        Toast.makeText(application, str, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun setLaunchTime(time: Long) {
    }

    @JvmStatic
    val isIranCountry: Boolean
        get() = "ir".equals(channelName, ignoreCase = true)

    @JvmStatic
    fun getLaunchCount(): Int {
        return launchCount
    }

    @JvmStatic
    fun setLaunchCount(i: Int) {
        launchCount = i
    }

    @JvmStatic
    val packageName: String
        get() = application.packageName

    @JvmStatic
    fun getResource(): Resources {
        return application.resources
    }

    @JvmStatic
    fun getStringResource(id: Int): String {
        return getResource().getString(id)
    }

    /**
     * Returns 0 when no drawable with that name exists in this package.
     */
    @JvmStatic
    fun getDrawableId(name: String): Int {
        return getResource().getIdentifier(name, "drawable", packageName)
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the result is
     * used.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getSystemService(name: String): T {
        return application.getSystemService(name) as T
    }
}
