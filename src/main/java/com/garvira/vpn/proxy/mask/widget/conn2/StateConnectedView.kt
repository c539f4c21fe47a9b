package com.garvira.vpn.proxy.mask.widget.conn2

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.garvira.vpn.proxy.mask.utils.DurationFormatter

/**
 * The connected button of ConnStateView: its label over the time connected, refreshed each second.
 */
class StateConnectedView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * The XML text, kept so each tick writes label plus time rather than stacking times.
     */
    private val label: CharSequence = text
    private var startTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            text = "$label\n" + DurationFormatter.formatDuration(SystemClock.elapsedRealtime() - startTime)
            postDelayed(this, 1000L)
        }
    }

    /**
     * startTime is on the elapsedRealtime clock; running false stops the refresh.
     */
    fun updateDuration(running: Boolean, startTime: Long) {
        this.startTime = startTime
        // Dropping any pending tick first keeps a single refresh loop.
        removeCallbacks(tick)
        if (running) {
            // Shows the time at once, then reposts each second.
            tick.run()
        }
    }
}
