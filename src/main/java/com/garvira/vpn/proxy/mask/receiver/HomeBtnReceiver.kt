/*
 * Turns system-dialog close broadcasts into listener calls: the reason extra picks the home,
 * recent-apps or assist callback, and any other action, a missing reason or an unknown reason is
 * ignored.
 */
package com.garvira.vpn.proxy.mask.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HomeBtnReceiver(private val keyFun: HomeKeyListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            val reason = intent.getStringExtra("reason")
            if (reason != null) {
                when (reason) {
                    "homekey" -> keyFun.onHomeKey()
                    "recentapps" -> keyFun.onRecentApps()
                    "assist" -> keyFun.onAssist()
                }
            }
        }
    }
}
