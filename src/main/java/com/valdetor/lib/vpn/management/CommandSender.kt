/*
 * Writes management commands as raw bytes to an optional local socket and flushes after each
 * write. A null socket or stream drops the command silently, and any write failure is only logged,
 * never thrown to the caller.
 */
package com.valdetor.lib.vpn.management

import android.net.LocalSocket
import com.garvira.commonlibrary.util.Logger

class CommandSender(private val socket: LocalSocket?) {
    fun send(cmd: String) {
        try {
            val out = socket?.outputStream
            if (out != null) {
                try {
                    // Callers must include the trailing newline themselves, as every command built
                    // in the handlers does.
                    val byteArr = cmd.toByteArray()
                    out.write(byteArr)
                    out.flush()
                } catch (e: Exception) {
                    Logger.warnTagged("OpenVpn", "send command failed " + e.message)
                }
            }
        } catch (e: Exception) {
            Logger.warnTagged("OpenVpn", "send command failed " + e.message)
        }
    }


}
