package com.garvira.vpn.proxy.mask.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.StandInApp
import com.garvira.vpn.proxy.mask.bean.ItemClickEvent
import com.garvira.vpn.proxy.mask.db.pojo.ServerWrapper
import com.garvira.vpn.proxy.mask.service.NotificationService
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.valdetor.lib.ShadowTunBuilder
import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.events.VpnStateManager
import com.valdetor.lib.vpn.ss.VpnController
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.util.concurrent.TimeUnit

/** The main screen's jobs, through its own views, with the VPN engines, ads and servers on their stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class MainScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: ActivityController<VpnMainActivity>
    private lateinit var main: VpnMainActivity
    private fun view(id: Int): View = main.findViewById(id)
    /**
     * The connect tips label as a plain String, so it can be compared with getString results.
     */
    private fun tips() = (view(R.id.connect_tips) as TextView).text.toString()

    @Before
    fun setUp() {
        // Starts from state 0 rather than whatever an earlier test left.
        VpnState.state = 0
        // VpnController's private service field is nulled by reflection, with the object itself as
        // the receiver, so no binding from an earlier test is reused.
        VpnController::class.java.getDeclaredField("service").apply { isAccessible = true }.set(VpnController, null)
        // Accepts the privacy policy and fixes the protocol to IKEv2 instead of the recommended
        // one, so the server set up below is an IKEv2 server.
        AppConfig.setPrivacyPolicy(true)
        VpnProtocolPrefs.setRecommended(false)
        VpnProtocolPrefs.setProtocol(1) // IKEv2, on the strongSwan stand-in
        // setup() runs create, start and resume (and post-create steps), so the screen is live and
        // loading its servers.
        screen = Robolectric.buildActivity(VpnMainActivity::class.java).setup()
        main = screen.get()
        await("the servers") {
            // Reading serverList can throw before the presenter has filled it, so runCatching
            // turns that into "not yet" rather than failing the wait.
            runCatching { main.presenter.serverList.isNotEmpty() }.getOrDefault(false) && tips() != app.getString(R.string.connect_tips_loading)
        }
        // the config's first region and its IKEv2 server (the strongSwan stand-in); the permission is already given
        val region = main.presenter.serverList.values.first().region
        main.presenter.setCurrentRegionFromServer(ServerWrapper(true, false, 0L, false, region))
        main.presenter.setCurrentVpnServer(region.servers[0])
        // A null prepare result makes VpnService.prepare report the permission as already given,
        // so connect() does not ask for it.
        ShadowVpnService.setPrepareResult(null)
        // The screen's start-up services and activities are drained so nextStarted and
        // nextStartedService only see what the test itself causes; nextStartedActivity removes one
        // intent per call.
        shadowOf(app).clearStartedServices()
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    @After
    fun tearDown() {
        // The full pause, stop, destroy order lets the screen unregister its listeners before the
        // next test builds a new one.
        screen.pause().stop().destroy()
        VpnState.state = 0 // a ping round still running reports to the closed screen
    }

    /** The host's part: the VPN service the app binds to. */
    private fun bindVpnService() {
        // A real VpnService is created and its binder handed to the shadow application, so the
        // app's bindService for that component connects to it.
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VpnService::class.java), service.onBind(Intent()))
    }

    /**
     * Polls done until it holds, failing with "no <what>" after 30 s of wall time.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            // Each round runs the main-looper tasks that are due, then sleeps 20 ms so the
            // engines' background threads can move on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Advances the looper's fake clock by ms and runs every task due in that window; no real time
     * passes, so a 6000 ms wait costs nothing.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * Pops started activities until one of the given class appears; intents before it are dropped,
     * and an empty queue ends the test with "<name> not started".
     */
    private fun nextStarted(type: Class<*>): Intent {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: error("${type.simpleName} not started")
            if (next.component?.className == type.name) return next
        }
    }

    private fun connect() {
        bindVpnService()
        view(R.id.connect_btn).performClick()
        // Both the engine's state and the screen's connected button are awaited, since the view
        // follows the state change on the main thread.
        await("connected") { VpnState.isConnected && view(R.id.connected_btn).isShown }
    }

    @Test
    fun connectsAfterThePermissionAndOpensTheResultScreen() {
        bindVpnService()
        // A non-null prepare intent makes the click ask for the VPN permission through
        // startActivityForResult.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        view(R.id.connect_btn).performClick()
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(70, ask.requestCode)
        // The permission is treated as given from here on, and RESULT_OK is delivered as the
        // system dialog would deliver it.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertTrue(view(R.id.connectting_view).isShown)
        await("connected") { VpnState.isConnected }
        idleFor(6000) // the connected interstitial's wait
        assertTrue(view(R.id.connected_btn).isShown)
        // The result screen's intent carries the connected server's IP, and building the screen
        // from that intent checks what it shows.
        val result = nextStarted(ConnectedResultActivity::class.java)
        val server = main.presenter.currentVpnServer!!
        assertEquals(server.ip, result.getStringExtra("ip"))
        val screen = Robolectric.buildActivity(ConnectedResultActivity::class.java, result).setup().get()
        assertEquals(main.presenter.getCurrentRegion()!!.region.regionName, screen.findViewById<TextView>(R.id.tv_country_name).text)
        assertTrue(screen.findViewById<TextView>(R.id.tv_protocol).text.contains("ikev2"))
        val time = screen.findViewById<TextView>(R.id.tv_connect_time)
        // The connection timer must change once 2 s of looper time has passed.
        val before = time.text.toString()
        idleFor(2000)
        assertTrue(before != time.text.toString())
        // its ad (page 1)
        await("the result ad") { screen.findViewById<ViewGroup>(R.id.ad_container).childCount > 0 }
    }

    @Test
    fun notificationShowsTheStateWithSpeedsAndOpensTheMainScreen() {
        connect()
        idleFor(6000)
        var start: Intent
        // Started services are popped until the one whose notification_intent extra is
        // "connected"; earlier start requests are skipped.
        do start = shadowOf(app).nextStartedService while (start.getStringExtra("notification_intent") != "connected")
        // The service is created and sent onStartCommand with flags 0 and start id 1, as the
        // system would after that start request.
        Robolectric.buildService(NotificationService::class.java, start).create().startCommand(0, 1)
        idleFor(100)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2097)
        assertEquals(app.getString(R.string.vpn_state_on), shadowOf(shown).contentTitle)
        // The text must carry both speeds, for example "Down 1.2 KB/s · Up 0.4 KB/s".
        assertTrue(shadowOf(shown).contentText.matches(Regex("Down .+ · Up .+")))
        // The notification's tap intent is read from its PendingIntent and must open the main
        // screen.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(VpnMainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun disconnectsAfterTheConfirmDialogAndOpensTheResultScreen() {
        connect()
        idleFor(6000)
        disconnect()
        val result = Robolectric.buildActivity(DisconnectResultActivity::class.java, nextStarted(DisconnectResultActivity::class.java)).setup().get()
        // the session's duration, and the page's ad (page 5)
        val duration = result.findViewById<TextView>(R.id.tv_connect_time).text.toString()
        // The duration must be under a minute yet above zero, for example "Duration: 00:00:06"
        // after the 6 s wait.
        assertTrue(duration, duration.matches(Regex("Duration: 00:00:\\d\\d")) && !duration.endsWith("00:00:00"))
        await("the result ad") { result.findViewById<ViewGroup>(R.id.ad_container).childCount > 0 }
    }

    private fun disconnect() {
        // The connected button opens a confirm dialog; tv_disconnect in it starts the disconnect.
        view(R.id.connected_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disconnect).performClick()
        idleFor(6000) // the disconnect interstitial's wait
        // State 9 together with the connect button shown marks the screen as disconnected.
        await("disconnected") { VpnState.state == 9L && view(R.id.connect_btn).isShown }
    }

    @Test
    fun autoConnectsWithOpenVpnAgainAfterADisconnect() {
        // a new user's Auto: the cloud config's autoProtocol, OpenVPN
        screen.pause().stop().destroy()
        // Turning the recommended protocol back on before the screen is rebuilt makes it pick its
        // server from the cloud config.
        VpnProtocolPrefs.setRecommended(true)
        screen = Robolectric.buildActivity(VpnMainActivity::class.java).setup()
        main = screen.get()
        await("the OpenVPN server") { main.presenter.currentVpnServer?.protocolType == 3 }
        // Two rounds check that a second connect works after the first disconnect; the tun log is
        // cleared each round so the address check covers only that round.
        repeat(2) {
            ShadowTunBuilder.built.clear()
            connect()
            assertTrue(ShadowTunBuilder.built.contains("address 10.8.0.6/24")) // from the engine's IFCONFIG
            idleFor(6000)
            disconnect()
        }
    }

    @Test
    fun protocolChosenOnItsScreenReachesTheNextConnect() {
        bindVpnService()
        view(R.id.protocol).performClick()
        val forResult = shadowOf(main).nextStartedActivityForResult
        val page = Robolectric.buildActivity(ProtocolActivity::class.java, forResult.intent).setup().get()
        page.findViewById<View>(R.id.ssItem).performClick()
        // The protocol page's own result code is passed back to the main screen, which then
        // switches its server to a Shadowsocks one.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(page).resultCode, null)
        await("a Shadowsocks server") { main.presenter.currentVpnServer?.protocolType == 2 }
        ShadowTunBuilder.built.clear()
        connect()
        assertTrue(ShadowTunBuilder.built.contains("address 172.19.0.1/30"))
    }

    @Test
    fun pickedServerIsConnectedAfter400ms() {
        connect()
        // Picks any region other than the connected one.
        val other = main.presenter.serverList.values.map { it.region }.first { it.regionId != main.presenter.getCurrentRegion()!!.region.regionId }
        EventBus.getDefault().post(ItemClickEvent(other, other.servers[0]))
        // 300 ms after the pick nothing has started yet; 200 ms more passes the 400 ms delay, and
        // the connect to the picked server follows.
        idleFor(300)
        assertFalse(main.presenter.isConnectingState || main.presenter.isConnectedState)
        idleFor(200)
        await("connected to the picked server") { VpnState.isConnected && main.presenter.isConnectedState }
        assertEquals(other.servers[0].ip, main.presenter.currentVpnServer!!.ip)
    }

    @Test
    fun reopenedWhileConnectedShowsTheSavedRegionConnected() {
        bindVpnService()
        // The last region is chosen so the saved region differs from the first one that setUp
        // pinned.
        val region = main.presenter.serverList.values.last().region
        EventBus.getDefault().post(ItemClickEvent(region, region.servers[0]))
        idleFor(500)
        await("connected") { VpnState.isConnected && main.presenter.isConnectedState }
        idleFor(6000)
        // The screen is rebuilt while the VPN stays up, and the new screen must read the saved
        // region back and show it connected.
        screen.pause().stop().destroy()
        screen = Robolectric.buildActivity(VpnMainActivity::class.java).setup()
        main = screen.get()
        await("the saved region") { main.presenter.isConnectedState && main.presenter.getCurrentRegion()?.region?.regionId == region.regionId }
        assertEquals(region.regionName, (view(R.id.server_name) as TextView).text)
        assertTrue(view(R.id.connected_btn).isShown)
    }

    @Test
    fun pingRoundStopsAtItsResult() {
        // The ping round writes its ranked list to this cache file.
        val cache = File(app.cacheDir, ".local_1")
        await("the ranked list") { cache.exists() }
        idleFor(100)
        // 3 s of real time lets the round finish before its file is deleted.
        Thread.sleep(3000)
        cache.delete()
        // Roughly 2 s of looper time and 2 s of real time pass, and no further round may write the
        // file again.
        repeat(100) { idleFor(20); Thread.sleep(20) }
        assertFalse(cache.exists())
    }

    @Test
    fun networkLossResetsTheConnection() {
        connect()
        idleFor(6000)
        // With no active network, the connectivity broadcast tells the app the network is gone.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        await("disconnected") { VpnState.state == 9L && view(R.id.connect_btn).isShown }
        assertFalse(main.presenter.isConnectedState)
    }

    @Test
    fun failuresShowTheirDialogs() {
        // failure (state 8): the engine refuses a server without a user; the error dialog offers the server list
        bindVpnService()
        // An empty userName makes the engine refuse the server, which drives the failure path.
        main.presenter.setCurrentVpnServer(ServerProfile(ip = "127.0.0.1", userName = "", password = "p", protocolType = 1))
        view(R.id.connect_btn).performClick()
        await("the error dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_cancel) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel in the error dialog opens the server list.
        nextStarted(ServerListActivity::class.java)
        // no network: the no-network dialog
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        idleFor(2000)
        view(R.id.connect_btn).performClick()
        val noNetwork = ShadowDialog.getLatestDialog()
        // The no-network dialog is told apart from the error dialog by having no tv_cancel.
        assertTrue(noNetwork.isShowing && noNetwork.findViewById<View>(R.id.tv_cancel) == null)
    }

    @Test
    fun timeoutShowsReconnectingAndTheConnectingViewCancels() {
        // bindService for the VPN service fails, so the connect attempt stays pending.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, VpnService::class.java)) // the attempt stays pending
        view(R.id.connect_btn).performClick()
        VpnStateManager.instance.updateStatus(1) // the engine's WAIT, and nothing after it
        assertTrue(view(R.id.connectting_view).isShown)
        // 16 s of looper time passes the connect timeout, and the tips switch to the reconnecting
        // text.
        idleFor(16_000)
        assertEquals(app.getString(R.string.connect_tips_reconnecting), tips())
        // A tap on the connecting view cancels the pending attempt.
        view(R.id.connectting_view).performClick()
        assertFalse(main.presenter.isConnectingState)
    }
}
