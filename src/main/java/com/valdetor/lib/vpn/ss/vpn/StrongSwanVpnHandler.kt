package com.valdetor.lib.vpn.ss.vpn

import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import com.valdetor.lib.vpn.ConnectionConfig
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.ss.VpnCallback
import com.valdetor.lib.vpn.ss.profile.ConnectionProfile
import com.garvira.commonlibrary.util.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor

/**
 * Stand-in for the Shadowsocks engine (not available here), under the name its callers use: it
 * builds the tunnel for a ConnectionConfig through the service, keeping this app (whose socket
 * reaches the server) and the listed apps out of it, and reports success, but forwards no packets:
 * nothing reads the tunnel, encrypts or reaches the server. Tunnels are kept by name so a profile
 * can be stopped or restarted.
 */
class StrongSwanVpnHandler(
    private val vpnService: VpnService,
    private val executor: ThreadPoolExecutor
) {
    private val tunnels = ConcurrentHashMap<String, ParcelFileDescriptor>()

    fun isRunning(name: String): Boolean = tunnels.containsKey(name)

    /**
     * Returns at once; the outcome reaches callback on an executor thread. Any tunnel under name
     * is closed first, so starting again replaces it.
     */
    fun start(name: String, config: ConnectionConfig, force: Boolean, callback: VpnCallback) {
        executor.execute {
            stop(name)
            val profile = config.config
            // The port must parse to 1..65535: blank, "0" or "70000" fail before a tunnel is
            // built.
            if (profile.host.isBlank() || profile.port.toIntOrNull() !in 1..65535) {
                callback.onError(ErrorCode.VPN_START_FAILURE)
                return@execute
            }
            val tunnel = try {
                val builder = vpnService.newBuilder()
                    .setSession(profile.name)
                    .addAddress(TUN_ADDRESS, 30)
                    .addRoute("0.0.0.0", 0)
                    .addDisallowedApplication(vpnService.packageName)
                // Listed packages that are not installed are skipped; the others are still
                // excluded.
                config.names?.forEach {
                    try { builder.addDisallowedApplication(it) } catch (e: PackageManager.NameNotFoundException) {}
                }
                builder.establish()
            } catch (e: Exception) {
                Logger.warnTagged("ss", "open tunnel failed ${e.message}")
                callback.onError(ErrorCode.UNEXPECTED)
                return@execute
            }
            if (tunnel == null) {
                // No VPN permission (prepare was not accepted).
                callback.onError(ErrorCode.VPN_START_FAILURE)
                return@execute
            }
            // Stored only once established, so isRunning is true only for a live tunnel.
            tunnels[name] = tunnel
            callback.onSuccess()
        }
    }

    fun stop(name: String) {
        // An unknown name does nothing.
        tunnels.remove(name)?.close()
    }

    fun onConnected(profile: ConnectionProfile) {
        Logger.info("ss", "connected to ${profile.host}:${profile.port} (${profile.name})")
    }

    companion object {
        private const val TUN_ADDRESS = "172.19.0.1"
    }
}
