/*
 * Answers NEED-OK requests from the management interface. It pulls out the quoted request type and
 * the text after the first colon. The type then picks an action: pass the text to a lazily built
 * TunnelBuilder, or protect and close a queued socket descriptor. A needok reply with ok, cancel
 * or NOACTION follows. Unknown types get no reply, and OPENTUN also sends none when the tunnel
 * builder reports success.
 */
package com.valdetor.lib.vpn.management

import com.valdetor.lib.openvpn.NativeUtils
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.config.CommandListener
import com.valdetor.lib.vpn.config.TunnelBuilder
import com.garvira.commonlibrary.util.Logger
import java.io.FileDescriptor

class NeedCommandHandler(
    private val vpnService: VpnService,
    private val worker: CommandListener,
    private val commandSender: CommandSender
) {

    private val vpnTunnel: TunnelBuilder by lazy {
        TunnelBuilder(
            vpnService,
            worker.serverConfig,
            worker.clientSocket, commandSender
        )
    }

    private fun protectFd() {
        // An empty deque gives null; the reflective call then throws and the catch logs it.
        val descriptor = worker.fileDescriptors.pollFirst()
        try {
            // The raw int handle of a FileDescriptor is only reachable via reflection
            val fdInt =
                FileDescriptor::class.java.getDeclaredMethod("getInt$").invoke(descriptor) as Int

            vpnService.protect(fdInt)
            // Closed only after protect has been applied to the same descriptor.
            NativeUtils.jniclose(fdInt)
        } catch (e: Exception) {
            Logger.warn("Failed to retrieve fd from socket: " + e.message + " \n" + descriptor + " ")
        }
    }

    fun handleNeedOk(cmd: String) {
        val start = cmd.indexOf('\'') + 1
        val end = cmd.indexOf('\'', start)
        val type = cmd.substring(start, end)
        // Limit 2 keeps later colons, as in IPv6 addresses, inside cmdArgs. A request with no
        // colon makes index 1 throw.
        val cmdArgs =  cmd.split(":".toRegex(),2)
            .toTypedArray()[1]
        var ok = "ok"
        when (type) {
            "PROTECTFD" -> protectFd()
            "IFCONFIG" -> {
                val ips = cmdArgs.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // The third field must parse as an integer, or toInt throws. Fields 0, 1 and 3 are
                // passed on unchanged.
                val cidr = ips[2].toInt()
                vpnTunnel.setAddress(ips[0], ips[1], cidr, ips[3])
            }

            "IFCONFIG6" -> vpnTunnel.setIpv6Address(cmdArgs)
            "ROUTE6" -> vpnTunnel.addExtraRoute(cmdArgs)
            "DNSSERVER" -> vpnTunnel.addDnsServer(cmdArgs)
            "DNSDOMAIN" -> vpnTunnel.setSearchDomain(cmdArgs)
            "ROUTE" -> {
                val rwords = cmdArgs.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                vpnTunnel.addRoute(rwords[0], rwords[1])
            }

            "OPENTUN" -> {
                // Success returns with no needok, leaving any reply to sendTunnelFd; failure
                // replies cancel.
                ok = if (vpnTunnel.sendTunnelFd(type, cmdArgs)) {
                    return
                } else {
                    "cancel"
                }
            }

            "PERSIST_TUN_ACTION" -> ok = "NOACTION"
            else -> {
                Logger.debug("Unknown needok command $cmd")
                return
            }
        }
        // For example, type ROUTE with ok sends needok 'ROUTE' ok followed by a newline.
        val cmdString = String.format("needok '%s' %s\n", type, ok)
        commandSender.send(cmdString)
    }
}
