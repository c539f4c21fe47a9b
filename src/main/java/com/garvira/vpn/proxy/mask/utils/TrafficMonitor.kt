/*
 * Tracks network byte counters through one shared instance from obtain. startSession records a
 * receive baseline for getSessionRxBytes. Each sampleSpeeds call divides the byte change since the
 * previous call by the elapsed milliseconds, keeps the peak receive speed and a running sum, and
 * returns both speeds as display strings from formatSpeed.
 */
package com.garvira.vpn.proxy.mask.utils

import android.content.Context
import android.net.TrafficStats
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.base.BaseApplication

class TrafficMonitor {
    var totalSpeed: Float = 0f
    var maxRxSpeed: Float = 0f
    private var lastRxBytes: Long = 0
    private var lastTxBytes: Long = 0
    private var lastSampleTime: Long = 0
    private var sessionBaseRx: Long = 0

    private val rxBytes: Long
        get() {
            val myUid = BaseApplication.getInstance().applicationInfo.uid
            // Yields 0 when TrafficStats reports -1 for this app's uid; otherwise it yields the
            // device-wide receive total.
            return if (TrafficStats.getUidRxBytes(myUid) == -1L) 0 else TrafficStats.getTotalRxBytes()
        }

    private val txBytes: Long
        get() {
            val myUid = BaseApplication.getInstance().applicationInfo.uid
            return if (TrafficStats.getUidTxBytes(myUid) == -1L) 0 else TrafficStats.getTotalTxBytes()
        }

    fun getSessionRxBytes(): Long {
        return try {
            // Receive bytes since the last startSession, or -1 if reading the counters throws.
            rxBytes - sessionBaseRx
        } catch (e: Exception) {
            -1
        }
    }

    fun startSession() {
        try {
            sessionBaseRx = rxBytes
            txBytes
        } catch (ignored: Exception) {
        }
    }

    fun sampleSpeeds(): Array<String> {
        var txSpeed = 0f
        var rxSpeed: Float
        try {
            val rxBytes = this.rxBytes
            val txBytes = this.txBytes
            val currentTimeMillis = System.currentTimeMillis()
            // Bytes per second: for example, 512000 new bytes over 2500 ms gives 1000 * 512000 /
            // 2500 = 204800. The product is taken as a Long before the float conversion.
            rxSpeed =
                (1000 * (rxBytes - lastRxBytes)).toFloat() / (currentTimeMillis - lastSampleTime).toFloat()
            try {
                txSpeed =
                    (1000 * (txBytes - lastTxBytes)).toFloat() / (currentTimeMillis - lastSampleTime).toFloat()
                // The previous values are replaced only after both speeds are computed, so the
                // next sample measures from here.
                lastSampleTime = currentTimeMillis
                lastRxBytes = rxBytes
                lastTxBytes = txBytes
                if (rxSpeed > maxRxSpeed) {
                    maxRxSpeed = rxSpeed
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            rxSpeed = 0f
            e.printStackTrace()
        }
        totalSpeed += rxSpeed + txSpeed
        return arrayOf(formatSpeed(null, rxSpeed), formatSpeed(null, txSpeed))
    }

    fun formatBytes(context: Context, bytes: Long): String {
        // Above 1048576 bytes (1 MiB) the MB string is used, so 2097152 passes 2.0 as its
        // argument; otherwise the value is given in KB.
        return if (bytes > 1048576) {
            context.getString(R.string.speed_size_mb, bytes.toFloat() / 1048576)
        } else {
            context.getString(R.string.speed_size_kb, bytes / 1024.0f)
        }
    }

    fun formatSpeed(context: Context?, speedBytesPerSecond: Float): String {
        val speed: String
        if (speedBytesPerSecond > 1024 * 1024) {
            val value = speedBytesPerSecond / (1024 * 1024)
            val unit = BaseApplication.getInstance().getString(R.string.speed_length, value)
            speed = if (value < 10) {
                unit.substring(0, 4) + " MB/s"
            } else {
                unit.substring(0, 4) + " MB/s"
            }
        } else {
            // Below 1 MiB/s the value is in KB. For example, 204800 gives 200, which is at least
            // 100 and below 1000, so the first 3 characters of the formatted string are kept.
            val value = speedBytesPerSecond / 1024
            val unit = BaseApplication.getInstance().getString(R.string.speed_length, value)
            speed = if (value < 100) {
                unit.substring(0, 4) + " KB/s"
            } else {
                unit.substring(0, if (value < 1000) 3 else 4) + " KB/s"
            }
        }
        return BaseApplication.getInstance().getString(R.string.speed_str_length, speed)
    }

    companion object {

        private var instance: TrafficMonitor? = null

        fun obtain(): TrafficMonitor {
            if (instance == null)
                instance = TrafficMonitor()
            return instance!!
        }
    }
}
