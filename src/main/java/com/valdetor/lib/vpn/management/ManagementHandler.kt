/*
 * Dispatches lines read from the VPN management interface. A line starting with > and holding a
 * colon is split into a tag and a payload. The tag picks the route: hold release, state or fatal
 * status updates on the service's state tracker, byte counts, password replies, or NEED-OK
 * requests. Replies go out through one shared CommandSender, which the lazily created
 * NeedCommandHandler also writes to. Unknown tags and all other lines, SUCCESS replies included,
 * produce no action.
 */
package com.valdetor.lib.vpn.management

import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.config.CommandListener
import com.valdetor.lib.vpn.config.UserAuth
import com.garvira.commonlibrary.util.Logger

class ManagementHandler(
    private val vpnService: VpnService,
    private val worker: CommandListener,
    private val commandSender: CommandSender
) {

    /**
     * Starts at 0, so the first hold is never delayed.
     */
    private var lastHoldTime: Long = 0
    private val countHandler: ByteCountHandler by lazy { ByteCountHandler() }
    private val needCommandHandler: NeedCommandHandler by lazy {
        NeedCommandHandler(
            vpnService,
            worker,
            commandSender
        )
    }

    fun handleMessage(command: String) {
        if (command.startsWith(">") && command.contains(":")) {
            // Limit 2 keeps later colons in the payload. For example, >PASSWORD:Need 'Auth'
            // username/password yields the tag >PASSWORD and the payload Need 'Auth'
            // username/password.
            val parts = Regex(":").split(command, 2).toTypedArray()
            val cmd = parts[1]
            // Drops the leading > so the tag matches the names below.
            val listener = parts[0].substring(1)
            when (listener) {
                "NEED-OK" -> {
                    needCommandHandler.handleNeedOk(cmd)
                    return
                }

                "HOLD" -> {
                    handleHold()
                    return
                }

                "FATAL" -> {
                    handleFatal(cmd)
                    return
                }

                "STATE" -> {
                    handleState(cmd)
                    return
                }

                "BYTECOUNT" -> {
                    countHandler.handleByteCount(cmd)
                    return
                }

                "PASSWORD" -> {
                    handlePassword(cmd)
                    return
                }

            }
        } else if (command.startsWith("SUCCESS:")) {

        }
    }

    private fun handleState(command: String) {
        // The second field holds the state name; lines with fewer fields, or a name without a
        // state code, are only logged.
        val args = command.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        Logger.debugTagged("OpenVpn", command)
        if (args.size > 1) {
            val status = VpnState.getCommandValue(args[1])
            if (status != -1L) vpnService.stateTracker.updateStatus(status)
            Logger.debugTagged("OpenVpn", args[1] + "  status -> " + status)
        }
    }

    private fun handleFatal(command: String) {
        // Status 8 is set for every fatal message, whatever its text.
        vpnService.stateTracker.updateStatus(8L)
        Logger.debugTagged("OpenVpn", command + "  status -> 8")
    }


    private fun handleHold() {
        // Holds arriving within 5 s of the previous release are delayed before releasing again
        if (System.currentTimeMillis() - lastHoldTime < 5000) {
            try {
                // Blocks the calling thread for 3 s; an interrupt cuts the wait short and is
                // ignored. For example, a hold 2000 ms after the last release sleeps first, then
                // releases.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
            }
        }
        // Recorded after any sleep, so the 5 s window counts from the actual release.
        lastHoldTime = System.currentTimeMillis()
        commandSender.send("hold release\n")
        // Asks for BYTECOUNT reports every 2 seconds, then turns on STATE notifications, feeding
        // the BYTECOUNT and STATE branches above.
        commandSender.send("bytecount 2\n")
        commandSender.send("state on\n")
    }

    private fun handlePassword(cmd: String) {
        try {
            // Extracts the first quoted word, e.g. Need 'Auth' gives start 6, end 10, type Auth.
            // With no quote, start is 0 and end is -1, so substring throws into the catch below.
            val start = cmd.indexOf('\'') + 1
            val end = cmd.indexOf('\'', start)
            val type = cmd.substring(start, end)
            // A failure notice gets no reply, so credentials are not resent after a rejection.
            if (!cmd.startsWith("Verification Failed")) {
                if (type == "Auth") {
                    // The username is sent before the password, each tagged with the quoted type.
                    var reply = String.format(
                        "username '%s' %s\n", type, UserAuth.getInstance().username
                    )
                    commandSender.send(reply)
                    reply =
                        String.format("password '%s' %s\n", type, UserAuth.getInstance().password)
                    commandSender.send(reply)
                } else {
                    Logger.warnTagged(
                        "OpenVpn",
                        "Openvpn requires Authentication type but no password/key information available"
                    )
                }
            }
        } catch (ex: StringIndexOutOfBoundsException) {
            Logger.warnTagged("OpenVpn", "Could not parse management Password command: $cmd")
        }
    }
}
