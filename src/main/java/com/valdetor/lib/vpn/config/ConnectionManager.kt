/*
 * Brings up the engine and its control socket on a background task. It binds a local server socket
 * in the cache directory, starts a CommandListener on that socket, and then launches the native
 * binary with the config. Any failure is reported to the callback. The stop method shuts the
 * listener down first and then destroys the process. Socket and binary names come from system
 * properties, with decoded defaults.
 */
package com.valdetor.lib.vpn.config

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import com.valdetor.lib.utils.RxTaskRunner
import com.valdetor.lib.vpn.StringConfig
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.process.ProcessController
import com.valdetor.lib.vpn.ss.VpnCallback
import com.valdetor.lib.vpn.ss.vpn.ErrorCode
import com.garvira.commonlibrary.util.Logger
import com.garvira.commonlibrary.util.PayloadDecoder
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Callable

class ConnectionManager(val vpnService: VpnService) : ProcessController() {

    private var worker: CommandListener? = null

    // The hidden names are read through settings, so a run can point them at a stand-in engine.
    private var socketName = System.getProperty("openvpn.socket", PayloadDecoder.decodePayload(""))

    companion object {
        private val binaryName get() = System.getProperty("openvpn.binary", PayloadDecoder.decodePayload(""))
    }

    fun start(serverConfig: StringConfig, callback: VpnCallback?) {
        Logger.debugTagged("", "start init openvpn")
        // A false result from the task and a call to the last consumer both end in
        // VPN_START_FAILURE; success reports nothing.
        RxTaskRunner.runAsync(
            Callable {
                // Allows at most two bind attempts, 50 ms apart.
                val serverSocket = createServerSocket(2)
                if (serverSocket != null) {
                    worker = CommandListener(vpnService, serverConfig, serverSocket)
                    // The listener starts before the process, so accept() is already waiting when
                    // the engine connects to the socket.
                    worker!!.start()
                    startOpenVpnProcess(serverConfig.config)
                } else {
                    Logger.warnTagged("", "open interface failed")
                    false
                }
            },
            Consumer { value ->
                if (!value) {
                    callback?.onError(ErrorCode.VPN_START_FAILURE)
                }
            },
            Consumer {
                callback?.onError(ErrorCode.VPN_START_FAILURE)
            }
        )
    }

    fun stop() {
        // SIGINT goes out first so the engine can close the tunnel before it is destroyed.
        worker?.shutdown()
        stopProcess()
    }

    @Synchronized
    private fun startOpenVpnProcess(config: String): Boolean {
        val context = vpnService.applicationContext
        val nativeLibraryDir = context.applicationInfo.nativeLibraryDir
        // The openvpn.binary.format property is filled with nativeLibraryDir and then binaryName,
        // in that order; Locale.ROOT keeps the formatting the same on every device locale.
        val binary = String.format(Locale.ROOT, System.getProperty("openvpn.binary.format", ""), nativeLibraryDir, binaryName)
        return startProcess(listOf(binary, config), null) {
            // Lets the binary find the bundled native libraries.
            val environment = it.environment()
            val line = environment["LD_LIBRARY_PATH"]
            // For example, an inherited value of /system/lib becomes
            // /system/lib:<nativeLibraryDir>; with no inherited value, nativeLibraryDir is used
            // alone.
            environment["LD_LIBRARY_PATH"] = if (line == null) nativeLibraryDir else "$line:$nativeLibraryDir"
            // Merges the process's error output into its standard output.
            it.redirectErrorStream(true)
        }
    }

    /**
     * A failed bind only causes a short sleep before the next try; null is returned only when the
     * socket's descriptor cannot be wrapped as a server socket.
     */
    private fun createServerSocket(retry: Int): LocalServerSocket? {
        val path = vpnService.cacheDir.absolutePath + "/" + socketName
        val localSocket = LocalSocket()
        for (i in 0 until retry) {
            if (localSocket.isConnected)
                break
            try {
                localSocket.bind(LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM))
            } catch (e: IOException) {
                try {
                    Thread.sleep(50)
                } catch (e1: InterruptedException) {
                }
            }
        }
        return try {
            LocalServerSocket(localSocket.fileDescriptor)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
