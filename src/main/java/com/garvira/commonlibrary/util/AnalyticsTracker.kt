package com.garvira.commonlibrary.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Where every report ends: hands each event on to Firebase Analytics, and keeps the country that
 * the reports carry (their "country1" parameter) for getVipParams.
 */
class AnalyticsTracker private constructor(private val context: Context) {
    private var country: String? = null

    fun logEvent(name: String) = logEvent(name, null)

    fun logEvent(name: String, params: Bundle?) {
        // Events without a "country1" string keep the last country seen.
        params?.getString("country1")?.let { country = it }
        FirebaseAnalytics.getInstance(context).logEvent(name, params)
    }

    /** "country": the country of the last report sent, null before the first. */
    fun getVipParams(): Bundle = Bundle().apply { putString("country", country) }

    companion object {
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AnalyticsTracker =
            instance ?: AnalyticsTracker(context.applicationContext ?: context).also { instance = it }
    }
}
