/*
 * Builds and posts the app's status notifications from one shared, lazily created
 * NotificationCompat.Builder and NotificationManager held in the companion. The first build
 * creates the low-importance connection_status channel on Android O and later, along with a
 * builder whose tap opens VpnMainActivity. Every later build reuses that builder and updates only
 * the title and text. showNotification relies on buildNotification having set up the manager, and
 * every method swallows exceptions, returning null or doing nothing.
 */
package com.garvira.vpn.proxy.mask.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import com.garvira.vpn.proxy.mask.db.pojo.Notice

class NotificationHelper {
    companion object {

        private var notificationManager: NotificationManager? = null
        private var notificationBuilder: NotificationCompat.Builder? = null

        private fun createBuilder(context: Context, info: Notice): NotificationCompat.Builder? {
            // Once a builder exists it is returned as is, so the channel, icon, colour and intent
            // are fixed by the first call, and info here only matters then.
            if (notificationBuilder != null)
                return notificationBuilder
            try {
                if (notificationManager == null)
                    notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel(
                        "connection_status",
                        AppContext.getStringResource(R.string.completion_condition),
                        NotificationManager.IMPORTANCE_LOW
                    )
                    notificationChannel.setShowBadge(false)
                    notificationChannel.enableLights(false)
                    notificationManager?.createNotificationChannel(notificationChannel)
                }

                val builder = NotificationCompat.Builder(context, "connection_status")
                builder.setContentTitle(info.title)
                builder.setContentText(info.content)
                val intent = Intent(context, VpnMainActivity::class.java)
                val pendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                builder.setContentIntent(pendingIntent)
                builder.setSmallIcon(R.drawable.ic_vpn_icon_notification)
                builder.setSound(null)
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                builder.setColor(Color.parseColor("#006CAD"))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    builder.setChannelId("connection_status")
                return builder
            } catch (e: Exception) {
            }
            return null
        }

        fun buildNotification(context: Context, info: Notice): Notification? {
            try {
                var builder = createBuilder(context, info)
                if (builder != null) {
                    // Title and text are set on every call because the cached builder still holds
                    // those of the previous notice.
                    builder.setContentTitle(info.title)
                    builder.setContentText(info.content)
                    return builder.build()
                }
            } catch (e: Exception) {
            }
            return null
        }

        @SuppressLint("WrongConstant")
        fun showNotification(context: Context, info: Notice) {
            try {
                val notification = buildNotification(context, info)
                if (notification != null) {
                    // This assignment replaces all flags set by build with the notice level rather
                    // than adding to them.
                    notification.flags = info.level
                    // notificationManager is assigned inside createBuilder before any builder
                    // exists, so it is set whenever a notification was built.
                    notificationManager?.notify(info.id, notification)
                }
            } catch (e: Exception) {
            }
        }
    }
}
