/*
 * Counts triggers in a counter shared by every instance. When the stored protocol is 3, every
 * second trigger resets the counter; otherwise each trigger resets it and hides.
 */
package com.garvira.vpn.proxy.mask.view.limit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs

class ViewLimiter(context: Context, parent: ViewGroup) {

    private var container: View? = null

    companion object {
        /**
         * This is a companion field, so triggers from all ViewLimiter instances add to the same
         * count.
         */
        private var count = 0

        fun resetCount() {
            count = 0
        }
    }

    // 协议为3时只计数，第二次后重置；否则重置并隐藏
    fun onTrigger() {
        if (VpnProtocolPrefs.getProtocol() == 3) {
            count++
            if (count == 2) {
                resetCount()
            }
        } else {
            resetCount()
            hide()
        }
    }

    fun hide() {
        container?.visibility = View.GONE
    }
}
