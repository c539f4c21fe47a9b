/*
 * Robolectric tests of the app's background work on StandInApp: start-up reports, the observers of
 * the VPN library's state, Wi-Fi broadcasts, push messages, the home key and the background flag.
 * Before each test the main looper runs for about a second, so the app's start-up requests are
 * answered. Work on other threads is waited for with await, which idles the looper and polls a
 * condition. Reports are read back from FirebaseAnalytics by event name, newest last.
 */
package com.garvira.vpn.proxy.mask

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import com.garvira.commonlibrary.report.ReportEvent
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.analytics.ConnectingOutEvent
import com.garvira.vpn.proxy.mask.analytics.VpnAnalytics
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.garvira.vpn.proxy.mask.cache.AgeTracker
import com.garvira.vpn.proxy.mask.config.ServerConfigManager
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.service.MessagingService
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.widget.conn2.ConnStateView
import com.garvira.vpn.proxy.mask.wifi.NotificationSettings
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import com.valdetor.lib.entry.InfoEntry
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.events.VpnStateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** Reports, the VPN state observers, Wi-Fi, push messages, the home key and background tracking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class BackgroundJobsTest {
    /**
     * Read fresh each time, so each test sees the application Robolectric made for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Returns every logged event with one name, in logging order. last gives the parameters of the
     * newest one.
     */
    private fun events(name: String) = FirebaseAnalytics.getLoggedEvents().filter { it.name == name }
    private fun last(name: String) = events(name).last().params

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 s in all. It idles the looper before each
     * check so posted results land, and fails the test if the condition never holds.
     */
    private fun await(done: () -> Boolean) {
        repeat(400) {
            looper.idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("not done within 10 s")
    }

    /** The app's own requests at start are answered first. */
    @Before
    fun settle() = repeat(40) {
        looper.idle()
        Thread.sleep(25)
    }

    /** The VPN library publishing a state, as the engines do. */
    private fun vpnState(state: Long) {
        // Goes through the same manager the engines publish to, then idles so the observers
        // registered on it run before the test reads their effects.
        VpnStateManager.instance.updateStatus(state)
        looper.idle()
    }

    @Test
    fun startReportsBackgroundDauAndOpenTimeThenDauEvery12Hours() {
        // The start-up has already logged background_dau with the device's id, its model and a
        // non-empty country.
        val dau = last("background_dau")
        assertEquals(DeviceInfo.deviceId, dau.getString("android_id"))
        assertEquals(DeviceInfo.model, dau.getString("model"))
        assertTrue(dau.getString("country1")!!.isNotEmpty())
        assertTrue(events("open_time_common").isNotEmpty())
        // The install time the start stores is the one AgeTracker measures from.
        assertTrue(AgeTracker.elapsedSince(TimeUnit.MILLISECONDS) in 0L..60_000L)

        FirebaseAnalytics.reset()
        // Twelve hours of looper time produce exactly one more background_dau.
        looper.idleFor(12, TimeUnit.HOURS)
        assertEquals(1, events("background_dau").size)
        // a process whose name can't be read keeps WebView's default directory
        (app as BaseApplication).setWebViewDataDirectorySuffix(app, null)
    }

    @Test
    fun stateObserversCountConnectionsCheckBypassAndReportDisconnect() {
        // A local page that answers 204 with no body. The bypass check is pointed at it through
        // the bypass.check.url system property.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        page.start()
        System.setProperty("bypass.check.url", "http://127.0.0.1:${page.address.port}/")
        try {
            // Moving from state 9 to state 7 raises the stored connected count.
            vpnState(9)
            FirebaseAnalytics.reset()
            val times = AppConfig.getVpnConnectedTimes()
            vpnState(7)
            assertTrue(AppConfig.getVpnConnectedTimes() > times)

            // The looper clock moves 30 seconds ahead first. The report is then polled for with
            // await, because the HTTP request is answered by the local server outside the looper.
            looper.idleFor(30, TimeUnit.SECONDS)
            await { events("is_bypass").isNotEmpty() }
            val bypass = last("is_bypass")
            // rs_code carries the page's status code, 204 here.
            assertEquals("204", bypass.getString("rs_code"))
            assertEquals(DeviceInfo.installer, bypass.getString("before_ip"))
            assertEquals("not_vip", bypass.getString("user_type"))

            // Going back to state 9 logs discon_complete, of type normal while the UI is in the
            // foreground.
            vpnState(9)
            val disconnect = last("discon_complete")
            assertEquals("normal", disconnect.getString("discon_type"))
            assertEquals("not_vip", disconnect.getString("user_type"))
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun backgroundFlagIsSetWhenTheUiHidesAndClearedOnReturn() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // Pausing and stopping the only Activity and trimming memory with TRIM_MEMORY_UI_HIDDEN
        // mark the app as in the background, so a disconnect at that point is reported as
        // abnormal.
        screen.pause().stop()
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        vpnState(7)
        vpnState(9)
        assertEquals("abnormal", last("discon_complete").getString("discon_type"))

        // Starting the Activity again clears the flag, and the next disconnect is normal.
        screen.start()
        vpnState(7)
        vpnState(9)
        assertEquals("normal", last("discon_complete").getString("discon_type"))
    }

    /** A connected broadcast for a saved network; returns the SSID as WifiInfo gives it. */
    private fun connectWifi(name: String, keyMgmt: Int?, connected: Boolean = true): String {
        // Saves the network, with the given key management when it is not null, and makes it the
        // current connection before broadcasting.
        val wifi = app.getSystemService(WifiManager::class.java)
        val config = WifiConfiguration().apply {
            // WifiConfiguration keeps SSIDs in double quotes.
            SSID = "\"$name\""
            keyMgmt?.let { allowedKeyManagement.set(it) }
        }
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(name)
        shadowOf(info).setNetworkId(wifi.addNetwork(config))
        shadowOf(wifi).setConnectionInfo(info)
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)))
        looper.idle()
        // The SSID in the form WifiInfo reports it, which is the form the tests pass to
        // isBaseShown.
        return info.ssid
    }

    @Test
    fun wifiConnectionIsHandedOnWithItsSecurityType() {
        // Show counts are kept per security type. The tests read WPA_PSK under 1, open networks
        // under 0 and WPA_EAP under 2.
        val shown = NotificationSettings.getShowTimes(1)
        val ssid = connectWifi("home", WifiConfiguration.KeyMgmt.WPA_PSK)
        assertTrue(NotificationSettings.isBaseShown(ssid))
        assertEquals(shown + 1, NotificationSettings.getShowTimes(1))
    }

    @Test
    fun wifiFlagIsPerSsidAndSetOnlyWhenAllowedWhileEveryConnectionCounts() {
        val open = NotificationSettings.getShowTimes(0)
        val eap = NotificationSettings.getShowTimes(2)
        val cafe = connectWifi("cafe", null)
        // With notifications not allowed, station still counts but gets no per-SSID flag, while
        // cafe, connected before, keeps its flag. The open count rises by 2.
        NotificationSettings.setNotificationAllowed(false)
        try {
            val station = connectWifi("station", null)
            assertTrue(NotificationSettings.isBaseShown(cafe))
            assertFalse(NotificationSettings.isBaseShown(station))
            assertEquals(open + 2, NotificationSettings.getShowTimes(0))

            // A broadcast in the disconnected state is not counted, so the EAP count stays the
            // same.
            connectWifi("office", WifiConfiguration.KeyMgmt.WPA_EAP, connected = false)
            assertEquals(eap, NotificationSettings.getShowTimes(2))
        } finally {
            // Turns notifications back on so later tests see them allowed.
            NotificationSettings.setNotificationAllowed(true)
        }
    }

    @Test
    fun pushMessageAndTokenAreLogged() {
        // Logger writes only when enabled. The service logs its instance id on create, the sender
        // and data of each message, and each new token.
        Logger.enabled = true
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage("sender", mapOf("k" to "v")))
        service.onNewToken("token-1")
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.contains("onCreate === ${FirebaseInstanceId.getInstance().id}"))
        assertTrue(logs.any { "from=sender" in it && "k=v" in it })
        assertTrue(logs.contains("onNewToken === token-1"))
    }

    @Test
    fun homeKeyReportsAPendingConnectionOnce() {
        // Stopping a pending connection binds the VPN service, so the test binds the library's
        // service itself.
        val main = startApp()
        // The host's part: the VPN service that stopping the pending connection binds.
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VpnService::class.java), service.onBind(Intent()))
        // Puts the widget in the connecting state so the home key finds a pending connection.
        main.findViewById<ConnStateView>(R.id.connectView).setConnecting()
        FirebaseAnalytics.reset()
        // A close-system-dialogs broadcast with reason homekey reports connecting_out.
        main.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        looper.idle()
        assertEquals("not_vip", last("connecting_out").getString("user_type"))

        // A second broadcast, with reason recentapps, adds no event, so the count stays at 1.
        main.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        looper.idle()
        assertEquals(1, events("connecting_out").size)
    }

    @Test
    fun countryFallsBackFromSimToResolvedCountryToLanguage() {
        // Builds a connecting_out report and returns the country, which is the first
        // comma-separated field of mix.
        fun reportCountry(): String {
            ReportFactory.create(ConnectingOutEvent::class.java).withConnectingTime(5, false).report()
            return last("connecting_out").getString("mix")!!.substringBefore(",")
        }
        DeviceInfo.language = "fa"
        DeviceInfo.simCountry = "br"
        ReportEvent.customLanguage = "ir"
        // The country is chosen in this order: the SIM country, then customLanguage, then
        // "language:" followed by the device language.
        assertEquals("br", reportCountry())
        DeviceInfo.simCountry = ""
        assertEquals("ir", reportCountry())
        ReportEvent.customLanguage = null
        assertEquals("language:fa", reportCountry())

        // The open-time report falls back to the country of the loaded server list instead.
        val protocol = VpnProtocolPrefs.getProtocol()
        val loaded = ServerConfigManager.memoryServers[protocol]
        try {
            // With no loaded server list for the protocol, the open-time report uses the language
            // fallback. With a list whose info holds DE, it uses DE.
            ServerConfigManager.memoryServers[protocol] = null
            VpnAnalytics.reportOpenTime()
            assertEquals("language:fa", last("open_time_common").getString("country1"))
            ServerConfigManager.memoryServers[protocol] = ServerConfigEntry(info = InfoEntry("DE"))
            VpnAnalytics.reportOpenTime()
            assertEquals("DE", last("open_time_common").getString("country1"))
        } finally {
            // Puts back the list the app loaded so later tests are unaffected.
            ServerConfigManager.memoryServers[protocol] = loaded
        }
    }

    @Test
    fun unpaidUsersGetTheCommonConnectReports() {
        // A user without a paid plan gets the common_ events, with the failed one's mix ending in
        // the reason and ip, and gets no vip_ events.
        VpnAnalytics.reportConnect()
        VpnAnalytics.reportConnectSuccess()
        VpnAnalytics.reportConnectFailed("timeout", "none")
        assertTrue(events("common_connect").isNotEmpty())
        assertTrue(events("common_connect_successed").isNotEmpty())
        assertTrue(last("common_connect_failed").getString("mix")!!.endsWith("reason:timeout,ip:none"))
        assertTrue(FirebaseAnalytics.getLoggedEvents().none { it.name.startsWith("vip_") })
    }
}
