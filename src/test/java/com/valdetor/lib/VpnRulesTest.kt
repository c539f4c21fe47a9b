/*
 * Feeds lines in the OpenVPN management format to ManagementHandler.handleMessage and checks the
 * replies it writes and its effects on VpnState.state and ShadowTunBuilder.built. It then tests
 * Subnet, SsUriParser and FastestServerPicker on fixed inputs. setUp wires together a VpnService,
 * a CommandListener over a StringConfig naming package a.b, and a CommandSender whose LocalSocket
 * writes into the buffer sent through ShadowLocalSocket. answers resets that buffer, passes its
 * lines in order and returns the text written.
 */
package com.valdetor.lib

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.LocalServerSocket
import android.net.LocalSocket
import android.os.Looper
import com.garvira.commonlibrary.AppContext
import com.valdetor.lib.server.FastestServerPicker
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.vpn.StringConfig
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.config.CommandListener
import com.valdetor.lib.vpn.config.Subnet
import com.valdetor.lib.vpn.management.CommandSender
import com.valdetor.lib.vpn.management.ManagementHandler
import com.valdetor.lib.vpn.ss.SsUriParser
import com.valdetor.lib.vpn.ss.profile.ConnectionProfile
import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLocalSocket::class, ShadowLocalServerSocket::class, ShadowTunBuilder::class])
class VpnRulesTest {
    private val sent = ByteArrayOutputStream()
    private lateinit var handler: ManagementHandler

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        VpnState.state = 0
        ShadowTunBuilder.built.clear()
        // a.b is installed so that the tunnel built in needOkAnswersAndTunnelFromIfconfig lists
        // "disallow a.b".
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "a.b"; applicationInfo = ApplicationInfo() })
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        // Shadow.extract reaches the ShadowLocalSocket behind this socket so that its output goes
        // into sent.
        val socket = LocalSocket().also { Shadow.extract<ShadowLocalSocket>(it).output = sent }
        val listener = CommandListener(service, StringConfig(listOf("a.b"), "x.conf", true), LocalServerSocket(FileDescriptor()))
        handler = ManagementHandler(service, listener, CommandSender(socket))
    }

    private fun answers(vararg lines: String): String {
        sent.reset()
        lines.forEach { handler.handleMessage(it) }
        return sent.toString()
    }

    @Test
    fun stateNamesMapToCodesAndUnknownNamesKeepTheState() {
        val names = listOf("WAIT", "RECONNECTING", "AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "CONNECTED", "EXITING", "TCP_CONNECT")
        // TCP_CONNECT has no code of its own and maps to -1.
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L, 6L, 7L, 9L, -1L), names.map { VpnState.getCommandValue(it) })
        answers(">STATE:1,CONNECTED,SUCCESS,10.8.0.6,127.0.0.1")
        // RESOLVE arriving after CONNECTED leaves the state at 7.
        answers(">STATE:2,RESOLVE,,,")
        assertEquals(7L, VpnState.state)
        // A FATAL line sets the failure state 8.
        answers(">FATAL:cannot allocate TUN")
        assertEquals(8L, VpnState.state)
        // A HOLD line is answered with three commands, each ending in a newline.
        assertEquals("hold release\nbytecount 2\nstate on\n", answers(">HOLD:Waiting for hold release:0"))
    }

    @Test
    fun needOkAnswersAndTunnelFromIfconfig() {
        // PERSIST_TUN_ACTION gets NOACTION, an unknown request gets no reply, and OPENTUN before
        // any IFCONFIG is cancelled.
        assertEquals("needok 'PERSIST_TUN_ACTION' NOACTION\n", answers(">NEED-OK:Need 'PERSIST_TUN_ACTION' confirmation MSG:OPEN_BEFORE_CLOSE"))
        assertEquals("", answers(">NEED-OK:Need 'UNKNOWN' confirmation MSG:x"))
        assertEquals("needok 'OPENTUN' cancel\n", answers(">NEED-OK:Need 'OPENTUN' confirmation MSG:tun"))
        // IFCONFIG, ROUTE and DNSSERVER are accepted, but OPENTUN for a tap device is cancelled
        // and nothing is built.
        assertEquals(
            "needok 'IFCONFIG' ok\nneedok 'ROUTE' ok\nneedok 'DNSSERVER' ok\nneedok 'OPENTUN' cancel\n",
            answers(
                ">NEED-OK:Need 'IFCONFIG' confirmation MSG:10.8.0.6 10.8.0.5 1400 net30",
                ">NEED-OK:Need 'ROUTE' confirmation MSG:192.168.0.0 255.255.0.0",
                ">NEED-OK:Need 'DNSSERVER' confirmation MSG:10.8.0.1",
                ">NEED-OK:Need 'OPENTUN' confirmation MSG:tap"
            )
        )
        assertEquals(emptyList<String>(), ShadowTunBuilder.built)
        answers(">NEED-OK:Need 'IFCONFIG' confirmation MSG:10.8.0.10 10.8.0.9 1400 p2p", ">NEED-OK:Need 'OPENTUN' confirmation MSG:tun")
        assertEquals(listOf("mtu 1400", "disallow a.b", "address 10.8.0.10/31"), ShadowTunBuilder.built.take(3))
    }

    @Test
    fun subnetParsesMasksAndPeerAddresses() {
        assertEquals("10.8.0.0/24", Subnet("10.8.0.0", "255.255.255.0").toString())
        assertEquals("0.0.0.0/0", Subnet("0.0.0.0", "0.0.0.0").toString())
        assertEquals(32, Subnet("10.8.0.6", "255.255.255.255").prefixLength)
        assertEquals(32, Subnet("10.8.0.6", "10.8.0.5").prefixLength)
        // Octets are packed big-endian: 10·2^24 + 8·2^16 + 0·2^8 + 5 = 168296453 = 0x0A080005.
        assertEquals(0x0A080005L, Subnet.ipToLong("10.8.0.5"))
    }

    @Test
    fun ssUrisParse() {
        fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
        // SIP002 form: base64 of method:password before the @, host:port in clear, query
        // parameters into the map, and an empty name.
        val sip002 = "ss://${b64("chacha20-ietf-poly1305:pw")}@127.0.0.1:31270/?outline=1"
        assertEquals(
            ConnectionProfile("127.0.0.1", "31270", "chacha20-ietf-poly1305", "pw", "", sip002, mapOf("outline" to "1")),
            SsUriParser.parse(sip002)
        )
        // Legacy form: method:password@host:port is encoded whole, and the fragment Home becomes
        // the name.
        val legacy = "ss://${b64("aes-256-gcm:pw2@127.0.0.2:8388")}#Home"
        assertEquals(ConnectionProfile("127.0.0.2", "8388", "aes-256-gcm", "pw2", "Home", legacy, emptyMap()), SsUriParser.parse(legacy))
        // a URL-safe link whose password holds a colon
        val urlSafe = "ss://${Base64.getUrlEncoder().withoutPadding().encodeToString("aes-128-gcm:p?>:w".toByteArray())}@127.0.0.3:8388"
        assertEquals(ConnectionProfile("127.0.0.3", "8388", "aes-128-gcm", "p?>:w", "", urlSafe, emptyMap()), SsUriParser.parse(urlSafe))
        // A link that does not use the ss scheme is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { SsUriParser.parse("http://127.0.0.1") }
    }

    @Test
    fun fastestPickTakesTheLowestMeasuredPing() {
        // Each server's ip equals its latency text, so the picked ip shows which latency won.
        fun region(vararg latencies: String) = RegionEntry(servers = latencies.map { ServerProfile(ip = it, serverLatency = it) })
        // The empty latency is skipped, and 80 is the lowest of 120, 80 and 95.
        assertEquals("80", FastestServerPicker.pick(region("", "120", "80", "95"))?.ip)
        assertEquals("90", FastestServerPicker.pick(region("100", "90"))?.ip)
        // When no latency parses as a number, the server with ip "" is still returned rather than
        // null.
        assertEquals("", FastestServerPicker.pick(region("", "x"))?.ip)
        assertNull(FastestServerPicker.pick(null))
    }
}
