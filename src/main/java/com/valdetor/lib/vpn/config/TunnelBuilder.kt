/*
 * Gathers tunnel settings (IPv4 and IPv6 address, MTU, routes, DNS servers, search domain) through
 * setters driven by the management connection. On a "tun" request it builds and establishes a
 * tunnel from them. The resulting file descriptor is then handed back over the local socket along
 * with a needok reply. Opening a tunnel resets the address, routes and search domain, so they must
 * be supplied again before the next open. DNS servers and MTU carry over.
 */
package com.valdetor.lib.vpn.config

import android.content.pm.PackageManager
import android.net.LocalSocket
import android.os.ParcelFileDescriptor
import com.valdetor.lib.R
import com.valdetor.lib.vpn.StringConfig
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.management.CommandSender
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.Logger
import java.io.FileDescriptor
import kotlin.math.abs

class TunnelBuilder(
    private val vpnService: VpnService,
    private val config: StringConfig,
    private val localSocket: LocalSocket?,
    private val commandSender: CommandSender
) {

    /**
     * reset never clears this list, so servers added for an earlier tunnel are applied again to
     * later ones.
     */
    private val dnsServers = ArrayList<String>()
    private val extraRoutes = ArrayList<String>()
    private val routes = ArrayList<Subnet>()
    private var address: Subnet? = null
    private var ipv6Address: String? = null
    private var mtu = 0
    private var searchDomain: String? = null


    fun addDnsServer(dns: String) {
        dnsServers.add(dns)
    }

    fun addExtraRoute(extra: String) {
        extraRoutes.add(extra)
    }

    /**
     * The first domain set wins until reset clears it.
     */
    fun setSearchDomain(domain: String) {
        if (searchDomain == null)
            this.searchDomain = domain
    }

    fun setIpv6Address(ipv6addr: String) {
        this.ipv6Address = ipv6addr
    }

    fun addRoute(dest: String, mask: String) {
        // Only this method holds the object's lock; the other setters change their fields without
        // it.
        synchronized(this) {
            val route = Subnet(dest, mask)
            routes.add(route)
        }
    }

    /**
     * Returns false unless extra is "tun" and a tunnel opens. On success the fd rides with the
     * "needok '<needed>' ok" command. The attached descriptors are then cleared and the local copy
     * is closed.
     */
    fun sendTunnelFd(needed: String, extra: String): Boolean {
        if (extra != "tun")
            return false

        val pfd = openTunnel() ?: return false
        val fdint = pfd.fd

        try {
            // Wrap the raw fd number in a FileDescriptor so it can be passed over the socket
            val setInt = FileDescriptor::class.java.getDeclaredMethod("setInt$", Int::class.javaPrimitiveType!!)
            val newfd = FileDescriptor()
            setInt.invoke(newfd, fdint)

            localSocket?.setFileDescriptorsForSend(arrayOf(newfd))

            Logger.debug("Sending FD tosocket: $newfd $fdint  $pfd")

            val cmd = String.format("needok '%s' %s\n", needed, "ok")
            commandSender.send(cmd)
            localSocket?.setFileDescriptorsForSend(null)
            pfd.close()
            return true
        } catch (e: Exception) {
            Logger.warn("Could not send fd over socket:" + e.message)
            return false
        }
    }

    fun setAddress(local: String, netmask: String, mtu: Int, mode: String) {
        val channelAddress = Subnet(local, netmask)
        this.mtu = mtu

        if (channelAddress.prefixLength == 32 && !netmask.equals(
                "255.255.255.255"
            )
        ) {
            val netMaskAsLong: Long = Subnet.ipToLong(netmask)
            val localLong: Long = channelAddress.asLong()

            if (abs(netMaskAsLong - localLong) == 1L) {
                if (mode == "net30")
                    channelAddress.prefixLength = 30
                else
                    channelAddress.prefixLength = 31
            }
        }
        this.address = channelAddress
    }

    private fun reset() {
        routes.clear()
        extraRoutes.clear()
        address = null
        ipv6Address = null
        searchDomain = null
    }

    private fun openTunnel(): ParcelFileDescriptor? {
        // With neither address set there is nothing to assign, so sendTunnelFd returns false.
        if (address == null && ipv6Address == null)
            return null

        val builder = vpnService.newBuilder()
        if (mtu > 0) {
            builder.setMtu(mtu)
        }
        try {
            // When config.enabled is false, this app's own traffic stays outside the tunnel.
            if (!config.enabled)
                builder.addDisallowedApplication(vpnService.packageName)

            config.names?.forEach { s ->
                // A package that isn't installed is skipped, so the later ones are still kept out.
                try {
                    builder.addDisallowedApplication(s)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        var sessionName = AppContext.getResource().getString(R.string.app_name)
        // The session reads as, for example, "<app name> - <address>", with the IPv6 address
        // appended the same way.
        address?.let {
            builder.addAddress(it.ip, it.prefixLength)
            sessionName = "$sessionName - $address"
        }

        ipv6Address?.let {
            // The IPv6 value must be "addr/prefix", so "fd00::2/64" becomes addAddress("fd00::2",
            // 64).
            val ipv6Parts = it.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            builder.addAddress(ipv6Parts[0], ipv6Parts[1].toInt())
            sessionName = "$sessionName - $ipv6Address"
        }

        for (dns in dnsServers) {
            try {
                builder.addDnsServer(dns)
            } catch (iae: IllegalArgumentException) {
                iae.printStackTrace()
            }
        }

        routes.forEach {
            try {
                builder.addRoute(it.ip, it.prefixLength)
            } catch (iae: IllegalArgumentException) {
                Logger.warn(it.toString() + " " + iae.localizedMessage)
            }
        }

        for (route in extraRoutes) {
            try {
                // A non-numeric length throws NumberFormatException, which is an
                // IllegalArgumentException, so such a route is skipped like an invalid one.
                val routeParts = route.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                builder.addRoute(routeParts[0], routeParts[1].toInt())
            } catch (iae: IllegalArgumentException) {
                iae.printStackTrace()
            }
        }

        searchDomain?.let {
            builder.addSearchDomain(it)
        }

        builder.setSession(sessionName)

        // Settings are cleared before establish, so they are gone even if establishing fails.
        reset()

        // Any exception from establish is logged and turned into null.
        return try {
            Logger.debug("open tun==========")
            val pfd = builder.establish()
            Logger.debug("open tun success==")
            pfd
        } catch (e: Exception) {
            Logger.debug("open tun failed== " + e.message)
            null
        }
    }
}
