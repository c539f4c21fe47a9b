/*
 * Drives the app's server-list, ping, cloud-config and update-check jobs under Robolectric and
 * checks what they leave in preferences, request counters and analytics events. Most tests go
 * through fetch, which registers a ConfigListener, starts ServerConfigManager.fetchServerConfig
 * and pumps the main looper through await until the listener has seen the asked protocol. State
 * lives in singletons shared across calls: the request counter in StandIns.config, AppPrefs,
 * AdCache, AppConfig, DeviceInfo.simCountry and FirebaseAnalytics' logged events. For that reason
 * tests read the counter as a delta from a value taken first, or reset the values they depend on.
 */
package com.garvira.vpn.proxy.mask.config

import android.os.Looper
import app.prefs.AdCache
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.vpn.proxy.mask.StandInApp
import com.garvira.vpn.proxy.mask.StandIns
import com.garvira.vpn.proxy.mask.activities.ForcedUpdateActivity
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import com.garvira.vpn.proxy.mask.crypto.ServerApiManager
import com.garvira.vpn.proxy.mask.network.api.NewCloudConfigManager
import com.garvira.vpn.proxy.mask.task.LocalCacheLoader
import com.garvira.vpn.proxy.mask.task.ServerPingTask
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.util.concurrent.TimeUnit

/** Server list, ping, cloud config and update check, against the stand-in servers (stubs/server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ConfigJobsTest {
    /**
     * A getter, so each access asks Robolectric for the current test's application instead of
     * keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Polls done up to 400 times, 25 ms apart, which gives the 10 s in the failure message. The
     * main looper is drained first in each round, so anything the jobs post to the main thread has
     * run before done is checked.
     */
    private fun await(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("not done within 10 s")
    }

    /** The app's own fetch and requests at start are answered first. */
    @Before
    fun settle() = repeat(40) {
        // Forty rounds of idling and 25 ms sleeps, about 1 s, let start-up work post its results
        // before a test counts requests.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    /** The list for one protocol, through the manager's one entry point, as its listeners get it. */
    private fun fetch(type: Int, skipCheckLocal: Boolean = true): ServerConfigEntry? {
        // loaded is kept apart from result because a null entry is a valid outcome: the
        // unreachable-server case expects null.
        var result: ServerConfigEntry? = null
        var loaded = false
        val listener = object : ServerConfigManager.ConfigListener {
            override fun onFetchStarted(serverType: Int) {}
            override fun onConfigLoaded(serverType: Int, entry: ServerConfigEntry?) {
                // Callbacks for other protocol types are ignored, so another fetch finishing
                // cannot end this wait.
                if (serverType == type) result = entry.also { loaded = true }
            }
        }
        ServerConfigManager.addListener(listener)
        // With skipCheckLocal true, the default here, a server request is expected; with false, a
        // fresh cached list may answer instead.
        ServerConfigManager.fetchServerConfig(type, skipCheckLocal, true)
        await { loaded }
        // Removed after the wait, so later fetches in the same test don't write into this call's
        // locals.
        ServerConfigManager.removeListener(listener)
        return result
    }

    /**
     * Collects the protocolType of every server in every normal region; it throws on a null entry,
     * which fails the test.
     */
    private fun protocols(entry: ServerConfigEntry?) =
        entry!!.normalRegionEntry.flatMap { r -> r.servers.map { it.protocolType } }.toSet()

    @Test
    fun serverListIsFetchedAndParsedForEachProtocol() {
        DeviceInfo.simCountry = "de"
        // Each of protocol types 1 to 4 must give the same three regions in order, and every
        // server must carry only the asked type.
        for (type in 1..4) {
            val entry = fetch(type)
            assertEquals(listOf("us-1", "de-1", "jp-1"), entry!!.normalRegionEntry.map { it.regionId })
            assertEquals(setOf(type), protocols(entry))
            assertEquals("DE", entry.info.country)
        }
    }

    @Test
    fun cacheIsUsedWhileFreshAndRefetchedWhenStale() {
        // The first fetch goes to the server and stores the list under protocol 3, whose time key
        // is backdated below.
        fetch(3)
        val requests = StandIns.config.requests.get()
        assertEquals(setOf(3), protocols(fetch(3, skipCheckLocal = false)))
        // An unchanged counter shows the local-first fetch was answered from the cache.
        assertEquals(requests, StandIns.config.requests.get())

        // Stored an hour (the list's age) ago: stale.
        AppPrefs.getInstance(app).putLong("last_update_3", System.currentTimeMillis() - 3_600_000)
        // After the stored time is moved back 3,600,000 ms, the same call must reach the server
        // again, one request more.
        assertEquals(setOf(3), protocols(fetch(3, skipCheckLocal = false)))
        assertEquals(requests + 1, StandIns.config.requests.get())
    }

    @Test
    fun pingPutsOneFastestRegionFirstAndSavesTheList() {
        val regions = ArrayList(fetch(VpnProtocolPrefs.getProtocol())!!.normalRegionEntry)
        var list = regions
        // Runs the ping task twice, feeding each result back in and waiting up to 20 s each time.
        // After the second run there must still be a single fast region, so three regions become
        // four: the fast entry with its one server first, then the three.
        repeat(2) { list = ServerPingTask(app).execute(list).get(20, TimeUnit.SECONDS) }
        assertTrue(list[0].isFastServer)
        assertEquals(1, list[0].servers.size)
        assertEquals(regions.size + 1, list.size)
        assertEquals(1, list.count { it.isFastServer })

        var saved: ArrayList<RegionEntry>? = null
        // saved is read right after run, so the callback must fire within run. The region ids must
        // match the pinged list, fast entry included.
        LocalCacheLoader(app) { saved = it }.run()
        assertEquals(list.map { it.regionId }, saved!!.map { it.regionId })
    }

    @Test
    fun requestIsSignedAndRetriedWithItsOwnArguments() {
        // Clears recorded events, so the rsp_code list below holds only this test's three reports.
        FirebaseAnalytics.reset()
        val requests = StandIns.config.requests.get()
        // Calls the API directly for protocol "2" and parses the raw answer; lastCode 0 marks
        // success.
        assertEquals(setOf(2), protocols(ServerConfigParser.parseEntry(
            ServerApiManager.requestServerData(app, b_protocal = "2")!!)))
        assertEquals(0, ServerApiManager.lastCode)

        // A wrong signature is refused, and so is the retry that carries it.
        assertNull(ServerApiManager.requestServerData(app, h_MASK_SIGNATURE = "unsigned"))
        // A refused call costs two requests, the call and its retry, so together with the
        // successful call the counter ends 3 above the start. Each attempt logs one
        // req_server_config event.
        assertEquals(403, ServerApiManager.lastCode)
        assertEquals(requests + 3, StandIns.config.requests.get())
        val reports = FirebaseAnalytics.getLoggedEvents().filter { it.name == "req_server_config" }
        assertEquals(listOf("0", "403", "403"), reports.map { it.params.getString("rsp_code") })
        assertEquals("true", reports.last().params.getString("rsp_retry"))

        // No server there: a client error, and the listeners get null.
        val url = System.getProperty("config.server.url")
        // The finally block puts the original URL back, so later tests reach the server again.
        System.setProperty("config.server.url", "http://127.0.0.1:1/")
        try {
            assertNull(fetch(4))
            assertEquals(-1002, ServerApiManager.lastCode)
        } finally {
            System.setProperty("config.server.url", url)
        }
    }

    @Test
    fun cloudConfigReachesAdsAndVpnRulesAndChoosesTheProtocol() {
        // In recommended mode the cloud config picks the protocol that getProtocol then returns.
        VpnProtocolPrefs.setRecommended(true)
        // Ad id and click count are cleared, so the waits below can only end once the new config
        // has written them.
        AdCache.setAdId(app, "")
        AdCache.setAdClickCount(app, 0)
        AppConfig.setLastUpdateTime(0) // the last request is older than the interval
        DeviceInfo.simCountry = "" // no SIM: the "default" country
        NewCloudConfigManager().requestCloudConfig(app)
        // Retrofit answers on its own thread here (not Android's main thread): wait for the last section.
        await { AdCache.getAdId(app).contains("splash-unit-1") }
        // The default-country config gives 3 clicks and protocol 3; the ir request below gives 2
        // clicks and auto protocol 1.
        assertEquals(3, AdCache.getAdClickCount(app))
        assertEquals(3, VpnProtocolPrefs.getProtocol())

        DeviceInfo.simCountry = "ir"
        AppConfig.setLastUpdateTime(0)
        NewCloudConfigManager().requestCloudConfig(app)
        // The click count moving from 3 to 2 marks that the ir answer was applied.
        await { AdCache.getAdClickCount(app) == 2 }
        assertEquals(1, AppConfig.getAutoProtocol())
        // The protocol chosen this way drives a server fetch whose servers must all be type 1.
        assertEquals(setOf(1), protocols(fetch(VpnProtocolPrefs.getProtocol())))

        // The user's own choice, once the recommended one is turned off.
        VpnProtocolPrefs.setRecommended(false)
        VpnProtocolPrefs.setProtocol(4)
        assertEquals(4, VpnProtocolPrefs.getProtocol())
    }

    @Test
    fun forcedUpdateOpensForcedUpdateActivity() {
        DeviceInfo.simCountry = "ir"
        // The activity is built only after the wait, so its create step already sees forceUpdate
        // stored.
        NewCloudConfigManager().requestUpdateConfig()
        await { AppConfig.getUpdateVersionInfo()?.forceUpdate == true }
        val main = Robolectric.buildActivity(VpnMainActivity::class.java).create().get()
        // nextStartedActivity returns the intent the activity started, so the forced-update screen
        // must be launched during create().
        val next = shadowOf(main).nextStartedActivity
        assertNotNull(next)
        assertEquals(ForcedUpdateActivity::class.java.name, next.component!!.className)
    }
}
