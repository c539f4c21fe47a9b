/*
 * On every broadcast it receives, checks the active network through the app-wide context and posts
 * a NetworkStateEvent on the default EventBus. The event is true only when an active network
 * exists and reports itself available, and false otherwise, including when there is no active
 * network.
 */
package com.garvira.vpn.proxy.mask.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.garvira.commonlibrary.AppContext
import org.greenrobot.eventbus.EventBus

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager =
            AppContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        if (info != null && info.isAvailable) {
            EventBus.getDefault().post(NetworkStateEvent(true))
        } else {
            EventBus.getDefault().post(NetworkStateEvent(false))
        }
    }
}
