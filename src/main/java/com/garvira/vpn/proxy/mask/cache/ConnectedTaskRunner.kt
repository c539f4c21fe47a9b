/*
 * Reacts to VPN status events. On code 7 it raises the connection counter, logs the new count, and
 * then runs each queued runnable in list order. Every other code is ignored.
 */
package com.garvira.vpn.proxy.mask.cache

import com.valdetor.lib.vpn.events.StatusObserver
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.utils.AppConfig

class ConnectedTaskRunner : StatusObserver {

    private val runnables = ArrayList<Runnable>()

    override fun onStatusChanged(event: Long) {
        when (event) {
            // 7 表示已连接
            7L -> {
                runAll(runnables)
            }

            else -> {}
        }
    }

    private fun runAll(runnables: ArrayList<Runnable>) {
        AgeTracker.refresh()
        Logger.debugTagged("devuser", "add vpn connected times ${AppConfig.getVpnConnectedTimes()}")

        runnables.forEach {
            // Runnables run one after another on whatever thread delivers the status event, and an
            // exception from one stops the rest.
            it.run()
        }
    }

}
