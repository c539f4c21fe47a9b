/*
 * Process-wide gateway to the bound VpnService, shared by every caller through the single service
 * field. When the service is already bound, start and stop call it directly. Otherwise they bind
 * with BIND_AUTO_CREATE and run their action once onServiceConnected has stored the reference.
 */
package com.valdetor.lib.vpn.ss

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.valdetor.lib.vpn.VpnRequest
import com.valdetor.lib.vpn.VpnService
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.Logger

object VpnController {
    private var service: VpnService? = null

    /**
     * Casts to LocalBinder, so this works only for a service running in the same process.
     */
    private class BindCallback(private val action: (() -> Unit)?) : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            val localBinder = binder as VpnService.LocalBinder
            service = localBinder.getService()
            action?.invoke()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Clearing the reference makes the next start or stop bind again.
            service = null
        }
    }

    private fun applyConfig(config: VpnRequest<*>) {
        // Does nothing while no service is bound.
        service?.connect(config)
    }

    private fun bindAndRun(action: (() -> Unit)?) {
        val conn = BindCallback(action)
        AppContext.application.bindService(Intent(AppContext.application, VpnService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    fun start(config: VpnRequest<*>) {
        if (service == null) {
            bindAndRun { applyConfig(config) }
        } else {
            applyConfig(config)
        }
    }

    fun startDefault() {
        bindAndRun(null)
    }

    /**
     * Failures are only logged, never passed to the caller.
     */
    fun stop() {
        try {
            if (service == null) {
                bindAndRun {
                    service?.disconnect()
                }
            } else {
                service?.disconnect()
            }
        } catch (e: Exception) {
            Logger.errorTagged("jdoe", e.message)
        }
    }
}
