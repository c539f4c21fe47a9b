/*
 * Foreground service that keeps one ongoing VPN status notification, always with id 2097, so each
 * update replaces the previous one. A start with the extra "connected" posts StatusTask on the
 * main looper. StatusTask redraws the notice with current speeds from the shared TrafficMonitor
 * every 2.5 seconds until VpnState reports disconnected, and then posts the disconnected notice.
 * Any other or missing extra posts the disconnected notice. The companion start method is the
 * entry point and passes the status as the notification_intent extra.
 */
package com.garvira.vpn.proxy.mask.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.valdetor.lib.vpn.VpnState
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.db.pojo.Notice
import com.garvira.vpn.proxy.mask.utils.NotificationHelper
import com.garvira.vpn.proxy.mask.utils.TrafficMonitor

class NotificationService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    private val statusTask = StatusTask()
    private val disconnectTask = Runnable {
        NotificationHelper.showNotification(this@NotificationService, buildNotice("disconnected"))
    }

    override fun onCreate() {
        super.onCreate()
        val notice = buildNotice("disconnected")
        startForeground(notice.id, NotificationHelper.buildNotification(this, notice) ?: Notification())
        handler.post(disconnectTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both loops post to the main-looper handler, so removing them here stops further
        // notification updates after the service ends.
        handler.removeCallbacks(statusTask)
        handler.removeCallbacks(disconnectTask)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val status = intent?.getStringExtra("notification_intent") ?: "disconnected"
        val notice = buildNotice(status)
        // startForeground is repeated on every start command, so a start made through
        // startForegroundService is always followed by startForeground.
        startForeground(notice.id, NotificationHelper.buildNotification(this, notice) ?: Notification())
        when (status) {
            "connected" -> {
                handler.post(statusTask)
                // The post above only runs after this method returns on the main thread, so the
                // session baseline and the peak reset happen before the first StatusTask sample.
                TrafficMonitor.obtain().startSession()
                TrafficMonitor.obtain().maxRxSpeed = 0f
            }

            else -> {
                handler.post(disconnectTask)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // The notice level is used as the notification's flags and keeps it ongoing
    private fun buildNotice(status: String): Notice {
        return when (status) {
            "connected" -> {
                // speeds holds the formatted receive speed first, then the send speed.
                val speeds = TrafficMonitor.obtain().sampleSpeeds()
                val title = AppContext.getStringResource(R.string.vpn_state_on)
                val content = AppContext.getStringResource(R.string.speed_ip_status)
                    .format(speeds[0], speeds[1])
                Notice(2097, title, content, Notification.FLAG_ONGOING_EVENT)
            }
            else -> {
                val title = AppContext.getStringResource(R.string.vpn_state_off)
                val content = AppContext.getStringResource(R.string.vpn_msg_offline)
                Notice(2097, title, content, Notification.FLAG_ONGOING_EVENT)
            }
        }
    }

    private inner class StatusTask : Runnable {
        override fun run() {
            NotificationHelper.showNotification(this@NotificationService, buildNotice("connected"))
            // The loop keeps going while VpnState is not disconnected; otherwise it switches to the
            // disconnect notice.
            if (!VpnState.isDisconnected) {
                handler.postDelayed(this, 2500)
            } else {
                handler.post(disconnectTask)
            }
        }
    }

    companion object {
        fun start(context: Context, intent: String) {
            val startIntent = Intent(context, NotificationService::class.java).apply {
                putExtra("notification_intent", intent)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O and later need startForegroundService for a service that must enter
                // the foreground.
                context.startForegroundService(startIntent)
            } else {
                context.startService(startIntent)
            }
        }
    }
}
