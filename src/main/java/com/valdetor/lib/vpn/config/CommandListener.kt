/*
 * Runs the management side of a local socket on its own thread. It accepts one client, reads the
 * client's text in chunks, splits that text into lines and passes each complete line to
 * ManagementHandler. Along the way it collects any file descriptors that arrive with the data. The
 * shutdown method asks the peer to stop and then closes both sockets.
 */
package com.valdetor.lib.vpn.config

import android.net.LocalServerSocket
import android.net.LocalSocket
import com.valdetor.lib.vpn.StringConfig
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.management.CommandSender
import com.valdetor.lib.vpn.management.ManagementHandler
import com.garvira.commonlibrary.util.Logger
import java.io.FileDescriptor
import java.util.LinkedList

class CommandListener(
    val vpnService: VpnService,
    val serverConfig: StringConfig,
    private val serverSocket: LocalServerSocket
): Thread() {

    /**
     * Set when accept() returns and stays null until a client connects.
     */
    var clientSocket: LocalSocket? = null
        private set

    /**
     * Holds descriptors received as ancillary data with each read, in the order they arrive, and
     * is cleared when run() ends.
     */
    val fileDescriptors = LinkedList<FileDescriptor>()

    /**
     * Built from whatever clientSocket holds when it is first used, so its target is fixed at that
     * moment.
     */
    private val commandSender by lazy {
        CommandSender(clientSocket)
    }

    private val commandHandler by lazy {
        ManagementHandler(vpnService, this, commandSender)
    }

    private var running = false

    /**
     * Each close step has its own try, so a failure in one step still lets the later steps run.
     */
    fun shutdown() {
        commandSender.send("signal SIGINT\n")
        running = false
        try {
            clientSocket?.outputStream?.close()
        } catch (e: Exception) {
        }
        try {
            clientSocket?.close()
        } catch (e: Exception) {
        }
        try {
            serverSocket.close()
        } catch (e: Exception) {
        }
        try {
            interrupt()
        } catch (e: Exception) {
        }
    }

    override fun run() {
        try {
            running = true
            try {
                val buffer = ByteArray(2048)
                clientSocket = serverSocket.accept()
                val inputStream = clientSocket!!.inputStream
                inputStream.use {
                    val builder = StringBuilder()
                    Logger.debugTagged("","start run manage worker $running")
                    while (running) {
                        // Blocks until up to 2048 bytes arrive; a result of -1 means the peer
                        // closed the stream.
                        val count = it.read(buffer)
                        if (count == -1) {
                            Logger.warnTagged("","read count $count ")
                            break
                        }
                        try {
                            clientSocket?.ancillaryFileDescriptors?.forEach { fd ->
                                fileDescriptors.add(fd)
                            }
                        } catch (e: Exception) {
                            Logger.warnTagged("", "add file descriptor failed : ${e.message}")
                        }
                        builder.append(String(buffer, 0, count))
                        // For example, a read of "a\nb" sends "a" to the handler and keeps "b"; a
                        // later read of "c\n" then yields the line "bc".
                        val remaining = handleInput(builder.toString())
                        builder.delete(0, builder.length)
                        builder.append(remaining)
                    }
                }
            } catch (e: Exception) {
                Logger.warnTagged("","listen command  failed ${e.message}")
            }
        } finally {
            // Runs on every exit path, including exceptions, so this connection's descriptors are
            // dropped with the thread.
            fileDescriptors.clear()
        }
    }


    // Passes every complete line to the handler and returns the unfinished rest.
    private fun handleInput(input: String): String {
        var cur = input
        while (cur.contains("\n")) {
            val kept = cur.split("\n".toRegex(), 2).toTypedArray()
            commandHandler.handleMessage(kept[0])
            if (kept.size == 1) {
                cur = ""
            } else {
                cur = kept[1]
            }
        }
        return cur
    }
}
