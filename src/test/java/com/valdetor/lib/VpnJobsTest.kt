/*
 * Robolectric tests that run whole connection attempts through VpnManager.connect and
 * VpnService.connect for protocol types 1, 2 and 3. They then check the list
 * ShadowTunBuilder.built, the written OpenVPN config and the state codes in VpnState.state. setUp
 * resets shared static state, makes binding to VpnService return the binder of a service created
 * here, and stores a bypass list naming one uninstalled and one installed package. Connections
 * finish asynchronously, so tests wait in awaitState, which polls VpnState.state while idling the
 * main looper. tearDown undoes the observer and EventBus registrations that setUp made.
 */
package com.valdetor.lib

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.VpnStateEvent
import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.vpn.ConnectionConfig
import com.valdetor.lib.vpn.ConnectionConfigRequest
import com.valdetor.lib.vpn.ProfileConfig
import com.valdetor.lib.vpn.ProfileConfigRequest
import com.valdetor.lib.vpn.StringConfig
import com.valdetor.lib.vpn.StringConfigRequest
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.config.ConfigWriter
import com.valdetor.lib.vpn.config.ConnectionManager
import com.valdetor.lib.vpn.events.StatusObserver
import com.valdetor.lib.vpn.events.VpnStateManager
import com.valdetor.lib.vpn.ss.VpnController
import com.valdetor.lib.vpn.ss.vpn.StrongSwanVpnHandler
import com.valdetor.lib.utils.AppPrefs
import com.valdetor.lib.vpn.ss.profile.ConnectionProfile
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnType

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnJobsTest {
    private lateinit var service: VpnService
    /**
     * Statuses delivered to observer, in order; they are compared with posted to show that both
     * delivery paths carry the same sequence.
     */
    private val seen = mutableListOf<Long>()
    private val posted = mutableListOf<Long>()
    private val observer = object : StatusObserver {
        override fun onStatusChanged(status: Long) {
            // Fails the test from inside the callback if VpnStateManager delivers a status off the
            // main thread.
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            seen.add(status)
        }
    }

    class Subscriber(private val into: MutableList<Long>) {
        @Subscribe
        fun onState(holder: VpnStateEvent) {
            into.add(holder.state)
        }
    }

    private val subscriber = Subscriber(posted)

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.application = app
        // VpnState.state is static; starting at 0 keeps awaitState from returning at once on a
        // value left by an earlier test.
        VpnState.state = 0
        ShadowTunBuilder.built.clear()
        // The host's part: the service the app binds, and the engine where Android keeps it.
        service = Robolectric.buildService(VpnService::class.java).create().get()
        // From here on, binding to the VpnService component of this app yields the binder of the
        // service created above, so the app talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnService::class.java), service.onBind(Intent())
        )
        // Sets the private service field of the VpnController object to null through reflection,
        // so each test begins without one.
        VpnController::class.java.getDeclaredField("service").apply { isAccessible = true }.set(VpnController, null)
        hostOpenVpnEngine(app)
        // The first app kept out of the tunnel is no longer installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.maps"; applicationInfo = ApplicationInfo() })
        // Entries are label#package joined by ';'. Only com.example.maps is installed, and the
        // expected tunnel lists below hold "disallow com.example.maps" but nothing for
        // com.example.gone.
        AppPrefs.getInstance(app).putString(AppPrefs.bypassPackageKey, "Gone#com.example.gone;Maps#com.example.maps")
        // Both registrations are undone in tearDown.
        VpnStateManager.instance.addObserver(observer)
        EventBus.getDefault().register(subscriber)
    }

    @After
    fun tearDown() {
        VpnStateManager.instance.removeObserver(observer)
        EventBus.getDefault().unregister(subscriber)
    }

    /**
     * Polls every 20 ms for up to 30 s until VpnState.state equals state, running the main
     * looper's queued tasks each turn so posted updates land. On a timeout, the final idle and
     * assertEquals report the state actually reached.
     */
    private fun awaitState(state: Long) {
        val end = System.currentTimeMillis() + 30_000
        while (VpnState.state != state && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(state, VpnState.state)
    }

    @Test
    fun shadowsocksConnectsThenDisconnects() {
        val server = ServerProfile(ip = "127.0.0.1", portString = "8388", password = "pw", method = "aes-256-gcm", protocolType = 2)
        VpnManager.connect(RuntimeEnvironment.getApplication(), server, null, null, false)
        // 7 is the code VpnState.getCommandValue gives CONNECTED, and 9 the one for EXITING.
        awaitState(7)
        val pkg = RuntimeEnvironment.getApplication().packageName
        assertEquals(
            listOf("session ${AppContext.appName}", "address 172.19.0.1/30", "route 0.0.0.0/0", "disallow $pkg", "disallow com.example.maps", "establish"),
            ShadowTunBuilder.built
        )
        VpnManager.disconnect()
        awaitState(9)
        // vpnHandler is private in VpnService, so reflection reads it to check that the handler no
        // longer runs the "default" connection.
        val handler = VpnService::class.java.getDeclaredField("vpnHandler").apply { isAccessible = true }.get(service)
        assertFalse((handler as StrongSwanVpnHandler).isRunning("default"))
    }

    @Test
    fun ikev2ConnectsThroughCharon() {
        val server = ServerProfile(ip = "127.0.0.1", userName = "u1", password = "p1", protocolType = 1)
        VpnManager.connect(RuntimeEnvironment.getApplication(), server, null, null, false)
        awaitState(7)
        assertEquals(listOf("session 127.0.0.1", "address 10.10.0.2/32", "route 0.0.0.0/0", "disallow com.example.maps", "establish"), ShadowTunBuilder.built)
    }

    @Test
    fun stateChangesReachObserversOnTheMainThreadAndEventBus() {
        // The repeated 1 is dropped: three updates give only [1, 7], and nothing reaches observers
        // until the main looper is idled.
        VpnStateManager.instance.updateStatus(1)
        VpnStateManager.instance.updateStatus(1)
        VpnStateManager.instance.updateStatus(7)
        assertTrue(seen.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1L, 7L), seen)
        // EventBus subscribers get the same deduplicated sequence.
        assertEquals(listOf(1L, 7L), posted)
        assertTrue(VpnState.isConnected)
    }

    @Test
    fun openVpnConnectsThroughTheManagementConversation() {
        val configFile = File(ConfigWriter.configPath)
        val app = RuntimeEnvironment.getApplication()
        // The bundled android.conf asset plus a remote directive and remote-cert-tls, saved under
        // filesDir and referred to by configure.
        val serverConfig = app.assets.open("android.conf").reader().readText() + "remote 10.0.0.1 443\nremote-cert-tls server\n"
        File(app.filesDir, "srv.conf").writeText(serverConfig)
        val server = ServerProfile(ip = "127.0.0.1", portString = "1194", userName = "u1", password = "p1", protocolType = 3, configure = "srv.conf")
        VpnManager.connect(RuntimeEnvironment.getApplication(), server, null, null, false)
        awaitState(7)

        val config = configFile.readLines()
        // The written config starts with a management directive on a unix socket under the app's
        // cache directory.
        assertTrue(config[0].startsWith("management /data/data/") && config[0].endsWith("/cache/mgmtsocket unix"))
        assertEquals("remote 127.0.0.1 1194 udp", config.last())
        assertEquals(1, config.count { it.startsWith("remote ") })
        assertTrue(config.contains("remote-cert-tls server"))
        val pkg = RuntimeEnvironment.getApplication().packageName
        // The two /1 routes together cover every IPv4 address.
        assertEquals(
            listOf("mtu 1500", "disallow $pkg", "disallow com.example.maps", "address 10.8.0.6/24", "dns 10.8.0.1", "route 0.0.0.0/1", "route 128.0.0.0/1"),
            ShadowTunBuilder.built.take(7)
        )
        assertTrue(ShadowTunBuilder.built.contains("establish"))
        // Per getCommandValue these are WAIT, AUTH, GET_CONFIG, ASSIGN_IP, ADD_ROUTES and
        // CONNECTED, each seen once.
        assertEquals(listOf(1L, 3L, 4L, 5L, 6L, 7L), seen)

        val handler = VpnService::class.java.getDeclaredField("connectionHandler").apply { isAccessible = true }.get(service) as ConnectionManager
        // The engine process is taken before disconnect; afterwards waitFor returns true only if
        // it exits within 10 seconds.
        val engine = handler.process!!
        VpnManager.disconnect()
        awaitState(9)
        assertTrue(engine.waitFor(10, TimeUnit.SECONDS))
    }

    @Test
    fun backupServiceRunsInTheForegroundWatchesTheNetworkAndStops() {
        val app = RuntimeEnvironment.getApplication()
        // create() alone must make the notification channel "Channel1" and register a
        // NetworkStateReceiver.
        val backup = Robolectric.buildService(BackupVpnService::class.java).create()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("Channel1"))
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is BackupVpnService.NetworkStateReceiver })
        backup.startCommand(0, 1)
        // Shutting down unregisters that receiver and moves the state to 9.
        BackupVpnService.shutdownInstance()
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is BackupVpnService.NetworkStateReceiver })
        awaitState(9)
    }

    @Test
    fun failuresReachState8() {
        // The engine can't be started.
        System.setProperty("openvpn.binary", "missing")
        // With openvpn.binary set to missing, this config-file request must end in state 8.
        service.connect(StringConfigRequest(StringConfig(null, "/nonexistent.conf", true)))
        awaitState(8)
        // A Shadowsocks profile without a port.
        service.connect(ConnectionConfigRequest(ConnectionConfig(null, ConnectionProfile("127.0.0.1", "", "m", "p", "n"), false)))
        awaitState(8)
        // An IKEv2 profile without a user.
        VpnState.state = 0
        service.connect(ProfileConfigRequest(ProfileConfig(null, VpnProfile().apply { gateway = "127.0.0.1"; vpnType = VpnType.IKEV2_EAP }, false)))
        awaitState(8)
    }
}
