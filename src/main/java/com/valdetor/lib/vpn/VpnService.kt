/*
 * Runs VPN sessions as an Android VpnService and picks one of three engines by request subclass:
 * StrongSwanVpnHandler for ConnectionConfigRequest, CharonVpnService for ProfileConfigRequest and
 * ConnectionManager for StringConfigRequest. In-process clients bind, get the instance from
 * LocalBinder and call connect or disconnect. Each engine reports back through a callback that
 * publishes numeric states on stateTracker. Every teardown path goes through stopVpn, including
 * disconnect, revoke, destroy and engine errors, and it stops all three engines before the state
 * is published. A five-thread pool is created in onCreate, shared with StrongSwanVpnHandler and
 * shut down in onDestroy.
 */
package com.valdetor.lib.vpn

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.valdetor.lib.vpn.config.ConnectionManager
import com.valdetor.lib.vpn.ss.VpnCallback
import com.valdetor.lib.vpn.ss.vpn.ErrorCode
import com.valdetor.lib.vpn.ss.vpn.StrongSwanVpnHandler
import com.valdetor.lib.vpn.events.VpnStateManager
import com.garvira.commonlibrary.util.Logger
import java.util.concurrent.ThreadPoolExecutor
import org.strongswan.android.data.VpnProfile
import org.strongswan.android.logic.CharonVpnService
import org.strongswan.android.logic.Ikev2Callback
import org.strongswan.android.logic.VpnStateService

class VpnService : android.net.VpnService() {

    /**
     * Returned by onBind for any action other than SERVICE_INTERFACE.
     */
    private val localBinder = LocalBinder()

    private var vpnHandler: StrongSwanVpnHandler? = null
    /**
     * Created on the first string-config connect and reused afterwards; stays null until then, and
     * stopVpn skips it while null.
     */
    private var connectionHandler: ConnectionManager? = null
    /**
     * Set in onCreate; startCharon does nothing while this is null.
     */
    private var charonService: CharonVpnService? = null
    /**
     * Used both to start and to stop StrongSwan sessions; it is not reassigned in this class, so
     * every such session uses this one name.
     */
    private var profileName = "default"
    val stateTracker = VpnStateManager.instance
    /**
     * Passing ExecutorServiceFactory as the initializer means the pool is built on the first read
     * of executorService, which happens in onCreate.
     */
    private val executorLazy = lazy(ExecutorServiceFactory)

    /**
     * Lazy because its initializer calls getSystemService, which fails before the service's base
     * context is attached during construction.
     */
    private val networkConnectivityMonitor by lazy { NetworkConnectivityMonitor() }

    companion object

    /**
     * Passing true also removes the foreground notification.
     */
    private fun stopForegroundMode() = stopForeground(true)

    /**
     * Stops every engine whether or not it was the one started; null ones are skipped. It
     * publishes no state, so each caller publishes its own.
     */
    private fun stopVpn() {
        connectionHandler?.stop()
        vpnHandler?.stop(profileName)
        charonService?.stop()
        stopForegroundMode()
    }

    fun disconnect() {
        stopVpn()
        stateTracker.updateStatus(9)
    }

    /**
     * The system binds with SERVICE_INTERFACE and must get the platform binder from super. Any
     * other action gets localBinder, which gives in-process callers access to connect.
     */
    override fun onBind(intent: Intent): IBinder? =
        when {
            intent.action == android.net.VpnService.SERVICE_INTERFACE -> super.onBind(intent)
            else -> localBinder
        }

    override fun onCreate() {
        super.onCreate()
        // Reading executorService here creates the shared pool.
        vpnHandler = StrongSwanVpnHandler(this, executorService)
        charonService = CharonVpnService(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopVpn()
        // Runs after stopVpn; shutdown lets tasks already submitted finish but accepts no new
        // ones.
        executorService.shutdown()
        stateTracker.updateStatus(9)
    }

    /**
     * Called when the VPN permission is taken away, for example when another VPN starts; the
     * session is torn down the same way as disconnect.
     */
    override fun onRevoke() {
        super.onRevoke()
        stopVpn()
        stateTracker.updateStatus(9)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info("VpnService", "Starting VPN service: $intent")
        // The return value comes from super, so restart behaviour follows the platform default;
        // intent may be null after a system restart.
        val restart: Int = super.onStartCommand(intent, flags, startId)
        intent?.apply {
            getBooleanExtra("autostart", false)

            if (android.net.VpnService.SERVICE_INTERFACE == action) {

            }
        }

        return restart
    }

    /**
     * State 1 is published before dispatch, so observers see connecting even if the chosen engine
     * fails at once. A VpnRequest of another subclass only sets state 1.
     */
    fun connect(config: VpnRequest<*>, force: Boolean = false) {
        Logger.info("VpnService", "Starting connection $profileName.")
        stateTracker.updateStatus(1)

        // force reaches only the StrongSwan path, as useAlternative. For ProfileConfigRequest,
        // enabled is passed as the reconnect flag along with allowedApps.
        when (config) {
            is ConnectionConfigRequest -> connectProfile(
                profileName,
                config.config,
                force
            )

            is ProfileConfigRequest -> startCharon(
                config.config.config,
                config.config.enabled,
                config.config.allowedApps
            )

            is StringConfigRequest -> startStringConfig(config.config)

        }
    }

    private fun startCharon(
        profile: VpnProfile,
        reconnect: Boolean,
        allowedApp: List<String>?
    ) {
        // Every failure state maps to ErrorCode.UNEXPECTED. Unlike the other paths, nothing is
        // stopped before starting.
        charonService?.start(profile, reconnect, allowedApp, object : Ikev2Callback {
            override fun onFailed(state: VpnStateService.ErrorState) {
                handleError(ErrorCode.UNEXPECTED)
            }

            override fun onSuccess() {
                stateTracker.updateStatus(7)
            }
        })
    }

    private fun startStringConfig(stringConfig: StringConfig) {
        // Tears down any earlier session of any engine before this engine starts.
        stopVpn()
        if (connectionHandler == null)
            connectionHandler = ConnectionManager(this@VpnService)

        connectionHandler?.apply {
            start(stringConfig, object : VpnCallback {
                // Success publishes no state here; only errors are forwarded to handleError.
                override fun onSuccess() {
                }

                override fun onError(errorCode: ErrorCode) {
                    handleError(errorCode)
                }
            })
        }
    }

    private fun connectProfile(
        name: String,
        config: ConnectionConfig,
        useAlternative: Boolean
    ) {
        if (vpnHandler == null) vpnHandler = StrongSwanVpnHandler(this, executorService)

        vpnHandler?.apply {
            // A running session under this name causes state 9 to be published and foreground mode
            // to end, but start is still called afterwards.
            if (isRunning(name)) {
                stateTracker.updateStatus(9)
                stopForegroundMode()
            }

            start(name, config, useAlternative, object : VpnCallback {
                override fun onSuccess() {
                    // On success, state 7 is published and then the ConnectionProfile is passed to
                    // onConnected.
                    stateTracker.updateStatus(7)
                    onConnected(config.config)
                }

                override fun onError(errorCode: ErrorCode) {
                    handleError(errorCode)
                }
            })
        }
    }

    /**
     * Returns the platform VpnService.Builder, which is used to configure the tunnel interface.
     */
    fun newBuilder(): Builder = Builder()

    /**
     * Called from the failure callbacks of all three engines: tears everything down, then
     * publishes state 8.
     */
    private fun handleError(errorCode: ErrorCode) {
        stopVpn()
        stateTracker.updateStatus(8)
    }

    inner class LocalBinder : Binder() {
        fun getService(): VpnService {
            return this@VpnService
        }
    }

    /**
     * The first read creates the pool through executorLazy.
     */
    private val executorService: ThreadPoolExecutor
        get() = executorLazy.value

    private inner class NetworkConnectivityMonitor : ConnectivityManager.NetworkCallback() {

        private val connectivityManager: ConnectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        /**
         * Only a network reported as CONNECTED publishes state 7 and becomes the tunnel's only
         * underlying network.
         */
        override fun onAvailable(network: Network) {
            val netInfo = connectivityManager.getNetworkInfo(network)
            Logger.info("VpnService", "Network available: $netInfo")

            if (netInfo?.state == NetworkInfo.State.CONNECTED) {
                stateTracker.updateStatus(7)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setUnderlyingNetworks(arrayOf(network))
                }
            }
        }

        override fun onLost(network: Network) {
            Logger.info("VpnService", "Network lost: ${connectivityManager.getNetworkInfo(network)}")
            val currentNet = connectivityManager.activeNetworkInfo

            // A null active network counts as not connected. State 2 is published only when no
            // other network is up. Passing null lets the system use its default network.
            if (currentNet?.state != NetworkInfo.State.CONNECTED) {
                stateTracker.updateStatus(2)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setUnderlyingNetworks(null)
                }
            }
        }
    }
}
