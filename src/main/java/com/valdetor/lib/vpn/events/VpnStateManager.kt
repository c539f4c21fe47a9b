/*
 * Holds one shared dispatcher that records the VPN state. Only when the state changes does it
 * notify registered observers and EventBus subscribers, on the main thread.
 */
package com.valdetor.lib.vpn.events

import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import com.valdetor.lib.vpn.VpnState
import com.garvira.commonlibrary.util.Logger
import com.garvira.commonlibrary.util.VpnStateEvent
import org.greenrobot.eventbus.EventBus

class VpnStateManager private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by hashCode, so adding the same observer twice keeps one entry, and an observer with
     * an equal hash replaces the earlier one.
     */
    private val observers = ArrayMap<Int, StatusObserver>()

    companion object {
        val instance: VpnStateManager by lazy {
            VpnStateManager()
        }
    }

    private fun dispatchStatus(status: Long) {
        Logger.debugTagged("", status.toString())
        // Posting moves delivery onto the main looper, whichever thread calls updateStatus.
        mainHandler.post {
            for (item in observers.entries) {
                item.value.onStatusChanged(status)
            }
            EventBus.getDefault().post(VpnStateEvent(status))
        }
    }

    fun updateStatus(status: Long) {
        if (VpnState.state != status) {
            VpnState.state = status
            dispatchStatus(status)
        }
    }

    fun removeObserver(observer: StatusObserver) {
        observers.remove(observer.hashCode())
    }

    fun addObserver(observer: StatusObserver) {
        observers[observer.hashCode()] = observer
    }
}
