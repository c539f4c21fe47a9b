package com.valdetor.lib

import android.app.Application
import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.valdetor.lib.vpn.config.ConfigWriter
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

// The host's part that Robolectric lacks: filesystem unix sockets (backed by java.nio; no
// descriptor passing), a VpnService.Builder that records what the tunnel is built from (all three
// named in robolectric.properties), and the OpenVPN engine where Android keeps it.

/**
 * The engine in the app's native library folder (the stand-in's launcher, stubs/net/openvpn) and
 * the settings that name it and its socket. On a device one process has one cache folder, while
 * Robolectric gives each test its own: ConfigWriter keeps the config path of the JVM's first app,
 * so that folder is made again and its socket linked to this app's.
 */
fun hostOpenVpnEngine(app: Application) {
    // A relative path, resolved against the test run's working folder.
    app.applicationInfo.nativeLibraryDir = File("stubs/net/openvpn").absolutePath
    System.setProperty("openvpn.binary.format", "%s/%s")
    System.setProperty("openvpn.binary", "openvpn")
    System.setProperty("openvpn.socket", "mgmtsocket")
    // configPath is fixed by the JVM's first app. The !! assumes that path has a parent folder.
    val configFolder = File(ConfigWriter.configPath).parentFile!!
    // For the first app the folders match and the socket needs no link.
    if (configFolder != app.cacheDir) {
        configFolder.mkdirs()
        val link = File(configFolder, "mgmtsocket").toPath()
        // createSymbolicLink fails when the link already exists, so a previous test's link is
        // removed first.
        Files.deleteIfExists(link)
        Files.createSymbolicLink(link, File(app.cacheDir, "mgmtsocket").toPath())
    }
}

@Implements(LocalSocket::class)
class ShadowLocalSocket {
    var channel: SocketChannel? = null
    private var server: ServerSocketChannel? = null
    /** Set by a test to read what the app sends. */
    var output: OutputStream? = null

    /**
     * Binds in a short temporary folder, linked from the path asked for (Robolectric's data folder is
     * longer than a socket path may be); as on Android, the bind replaces an old socket file there.
     */
    @Implementation
    fun bind(address: LocalSocketAddress) {
        // A socket binds once; a second bind throws.
        if (server != null) throw IOException("already bound")
        // A new temporary folder for each bind keeps the unix path short, and paths never collide
        // between binds.
        val socket = Files.createTempDirectory("sock").resolve("s")
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socket))
        // As with the engine link, the old file is removed because the link can't be made over it.
        Files.deleteIfExists(Path.of(address.name))
        Files.createSymbolicLink(Path.of(address.name), socket)
    }

    @Implementation
    fun isConnected(): Boolean = channel != null

    @Implementation
    fun getFileDescriptor(): FileDescriptor = FileDescriptor().also { fd -> server?.let { servers[fd] = it } }

    @Implementation
    fun getInputStream(): InputStream = object : InputStream() {
        // Masking to 0–255 keeps a 0xFF byte from reading as -1, which means end of stream.
        override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xff }
        // Throws if nothing is connected, since only an accepted socket gets a channel.
        override fun read(b: ByteArray, off: Int, len: Int): Int = channel!!.read(ByteBuffer.wrap(b, off, len))
    }

    @Implementation
    fun getOutputStream(): OutputStream = output ?: object : OutputStream() {
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
        override fun write(b: ByteArray, off: Int, len: Int) {
            val buf = ByteBuffer.wrap(b, off, len)
            // A channel write may take only part of the buffer, so this loops until it is empty.
            while (buf.hasRemaining()) channel!!.write(buf)
        }
    }

    @Implementation
    fun getAncillaryFileDescriptors(): Array<FileDescriptor>? = null

    @Implementation
    fun setFileDescriptorsForSend(fds: Array<FileDescriptor>?) {
    }

    @Implementation
    fun close() {
        channel?.close()
        server?.close()
    }

    companion object {
        val servers = ConcurrentHashMap<FileDescriptor, ServerSocketChannel>()
    }
}

@Implements(LocalServerSocket::class)
class ShadowLocalServerSocket {
    private var server: ServerSocketChannel? = null

    @Implementation
    fun __constructor__(fd: FileDescriptor) {
        // remove() gives a server to one LocalServerSocket only. An unknown descriptor leaves
        // server null, and then accept throws.
        server = ShadowLocalSocket.servers.remove(fd)
    }

    @Implementation
    fun accept(): LocalSocket {
        val accepted = server!!.accept()
        // The accepted channel goes into a new LocalSocket's shadow, so that socket's streams use
        // it.
        return LocalSocket().also { Shadow.extract<ShadowLocalSocket>(it).channel = accepted }
    }

    @Implementation
    fun close() {
        server?.close()
    }
}

@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    @RealObject
    private lateinit var real: VpnService.Builder

    /**
     * Returns the real builder so chained calls go on. Entries are logged in call order.
     */
    private fun add(entry: String): VpnService.Builder = real.also { built.add(entry) }

    @Implementation fun setSession(session: String) = add("session $session")
    @Implementation fun setMtu(mtu: Int) = add("mtu $mtu")
    @Implementation fun addAddress(address: String, prefix: Int) = add("address $address/$prefix")
    @Implementation fun addAddress(address: InetAddress, prefix: Int) = add("address ${address.hostAddress}/$prefix")
    @Implementation fun addRoute(address: String, prefix: Int) = add("route $address/$prefix")
    @Implementation fun addRoute(address: InetAddress, prefix: Int) = add("route ${address.hostAddress}/$prefix")
    @Implementation fun addDnsServer(address: String) = add("dns $address")
    @Implementation fun addSearchDomain(domain: String) = add("domain $domain")
    @Implementation
    fun addDisallowedApplication(pkg: String): VpnService.Builder {
        // As on Android, a package that isn't installed is refused.
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(pkg, 0)
        return add("disallow $pkg")
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        built.add("establish")
        // The tunnel descriptor is an empty temporary file opened read-write.
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /**
         * One list serves every builder in the JVM, and each test clears it in setUp. It is
         * synchronized because entries may be added off the test thread while a test reads.
         */
        val built: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    }
}
