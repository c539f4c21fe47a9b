/*
 * Tests that reports built by ReportFactory reach FirebaseAnalytics with the common device
 * parameters plus their own, and tests how the country parameter is chosen. setUp fills DeviceInfo
 * and clears the logged events, so lastEvent sees only this test's reports.
 */
package com.garvira.commonlibrary

import org.robolectric.RuntimeEnvironment
import android.app.Application
import com.garvira.commonlibrary.report.CompleteDisconnectEvent
import com.garvira.commonlibrary.report.ReportEvent
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.util.AnalyticsTracker
import com.garvira.commonlibrary.util.DeviceInfo
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportTest {
    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        DeviceInfo.collectDeviceInfo(AppContext.application)
        FirebaseAnalytics.reset()
    }

    private fun lastEvent() = FirebaseAnalytics.getLoggedEvents().last()

    @Test
    fun reportReachesAnalyticsWithCommonAndOwnParams() {
        // A non-empty SIM country is used as country1 and also as country in the VIP parameters.
        DeviceInfo.simCountry = "br"
        ReportFactory.create(CompleteDisconnectEvent::class.java).addParam("reason", "user").report()

        val event = lastEvent()
        assertEquals("complete_disconnect", event.name)
        assertEquals("user", event.params.getString("reason"))
        // The model and android_id values come from the DeviceInfo fields filled in setUp.
        assertEquals(DeviceInfo.model, event.params.getString("model"))
        assertEquals(DeviceInfo.deviceId, event.params.getString("android_id"))
        assertEquals("br", event.params.getString("country1"))
        assertEquals("br", AnalyticsTracker.getInstance(AppContext.application).getVipParams().getString("country"))
    }

    @Test
    fun countryFallsBackFromSimToCustomLanguageToLocale() {
        // With no SIM country, customLanguage is used as it is. When that is null too, country1
        // becomes "language:" followed by DeviceInfo.language, here "language:fa".
        DeviceInfo.simCountry = ""
        ReportEvent.customLanguage = "ir"
        ReportFactory.create(CompleteDisconnectEvent::class.java).report()
        assertEquals("ir", lastEvent().params.getString("country1"))

        ReportEvent.customLanguage = null
        DeviceInfo.language = "fa"
        ReportFactory.create(CompleteDisconnectEvent::class.java).report()
        assertEquals("language:fa", lastEvent().params.getString("country1"))
    }
}
