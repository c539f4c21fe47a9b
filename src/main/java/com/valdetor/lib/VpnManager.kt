/*
 * Starts and stops a VPN tunnel for a server profile flagged as ovpn, ss or IKEv2. connect runs
 * createConnection through RxTaskRunner.runAsync, passes the resulting request to
 * VpnController.start and then calls onSuccess. createConnection chooses the request type from the
 * server's flags and uses the two build helpers for the ss and IKEv2 profiles. disconnect stops
 * the controller.
 */
package com.valdetor.lib

import android.annotation.SuppressLint
import android.content.Context
import android.net.VpnService
import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.utils.RxTaskRunner
import com.valdetor.lib.vpn.ConnectionConfig
import com.valdetor.lib.vpn.ConnectionConfigRequest
import com.valdetor.lib.vpn.ProfileConfig
import com.valdetor.lib.vpn.ProfileConfigRequest
import com.valdetor.lib.vpn.StringConfig
import com.valdetor.lib.vpn.StringConfigRequest
import com.valdetor.lib.vpn.VpnRequest
import com.valdetor.lib.vpn.config.ConfigWriter
import com.valdetor.lib.vpn.config.UserAuth
import com.valdetor.lib.vpn.ss.VpnController
import com.valdetor.lib.vpn.ss.profile.ConnectionProfile
import com.garvira.commonlibrary.AppContext
import java.util.concurrent.Callable
import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnType

object VpnManager {

    @SuppressLint("CheckResult")
    fun connect(
        context: Context,
        server: ServerProfile,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?,
        debug: Boolean
    ) {
       RxTaskRunner.runAsync(Callable {
           createConnection(server,debug)
        }, { request ->
           request?.let {
             try {
                 // The value returned by prepare is not used, and any exception it throws is only
                 // printed before the start goes ahead.
                 VpnService.prepare(context)
             }catch (e: Exception){
                 e.printStackTrace()
             }
               VpnController.start(it)
               onSuccess?.invoke()
           }
        }) { e -> onError?.invoke(e) }
    }


    /**
     * Checks isOvpn, then isSs, then isIkev2, so a server with more than one flag set gets the
     * first match in that order.
     */
    private fun createConnection(server: ServerProfile, debug: Boolean): VpnRequest<*>? {
        return if (server.isOvpn) {
            // The file must be written before the request is built, since the request points at
            // ConfigWriter.configPath.
            ConfigWriter().writeConfig(server)
            // The credentials go into the shared UserAuth object rather than into the request, so
            // they are set before the request is returned.
            UserAuth.getInstance().username = server.userName
            UserAuth.getInstance().password = server.password
            StringConfigRequest(
                StringConfig(
                    ConfigWriter.readSettingList(),
                    ConfigWriter.configPath,
                    debug
                )
            )
        } else if (server.isSs) {
            ConnectionConfigRequest(
                ConnectionConfig(
                    ConfigWriter.readSettingList(),
                    buildSsProfile(server),
                    debug
                )
            )
        } else if (server.isIkev2) {
            ProfileConfigRequest(
                ProfileConfig(
                    ConfigWriter.readSettingList(),
                    buildIkev2Profile(server),
                    debug
                )
            )
        } else {
            null
        }

    }

    private fun buildIkev2Profile(server: ServerProfile): VpnProfile {
        return VpnProfile().apply {
            this.gateway = server.ip
            // IKEv2 with EAP authenticates with the username and password. The remote id is the
            // same fixed string for every server, and the gateway comes from the server's ip.
            this.vpnType = VpnType.IKEV2_EAP
            this.remoteId = "ikev2.server.example"
            this.username = server.userName
            this.password = server.password
        }
    }

    private fun buildSsProfile(server: ServerProfile): ConnectionProfile {
        // The port is passed as its decimal string, so 8388 becomes "8388", and the app name is
        // passed as the last argument.
        return ConnectionProfile(
            server.ip,
            server.port.toString(),
            server.method,
            server.password,
            AppContext.appName
        )
    }

    fun disconnect() {
        VpnController.stop()
    }

}
