/*
 * A RelativeLayout that shows one of three state views (normal, connecting, connected) plus a tips
 * line, and switches among them as callers report connection events. The state methods swap which
 * child is visible and set the tips text. The shared main handler holds at most one pending
 * STATE_MSG at a time: either the empty five-minute message posted on connecting or the resetTask
 * posted by scheduleTimeout. Each state change removes that message first. The connect start time
 * lives in a field and is also saved in AppPrefs under "connect_start_time", so restoreConnected
 * can pick up the running duration in a newly created view.
 */
package com.garvira.vpn.proxy.mask.widget.conn2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.widget.TimeStore
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Every setter looks up its children through findCachedView and casts them with `as`, so the
 * inflated layout must contain these ids with these view types, or the cast throws.
 */
class ConnStateView : RelativeLayout {
    /**
     * Created lazily on the first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Measured with SystemClock.elapsedRealtime in milliseconds; it stays 0 until setConnected or
     * restoreConnected sets it.
     */
    private var connectStartTime: Long = 0

    /**
     * Assigned in each constructor because a val without an initializer must be set in every
     * constructor path.
     */
    private val resetTask: Runnable

    fun setDefaultTips() {
        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = resources.getString(R.string.device_cast_tips)
    }

    /**
     * Each constructor inflates the same layout and attaches it to this view, so the children
     * exist before any setter runs.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_conn_state, this, true)
        resetTask = ResetTipsTask(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_conn_state, this, true)
        resetTask = ResetTipsTask(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_conn_state, this, true)
        resetTask = ResetTipsTask(this)
    }

    fun showChangingRegion() {
        Logger.errorTagged(LOG_TAG, "setChangeRegion")
        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.VISIBLE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.GONE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.GONE
    }

    fun setDisConnected() {
        Logger.errorTagged(LOG_TAG, "setDisConnected")
        // Cancels either kind of pending STATE_MSG, so neither the five-minute message nor the
        // tips reset fires after a disconnect.
        AppContext.mainHandler.removeMessages(STATE_MSG)
        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = AppContext.getStringResource(R.string.connect_tips_disconnected)

        val tipsView2 = findCachedView(R.id.connect_tips) as TextView
        tipsView2.setTextColor(Color.WHITE)

        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.GONE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.VISIBLE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.GONE

        // Resets the saved start to 0, so a later restoreConnected measures from 0 instead of a
        // stale connection.
        AppPrefs.getInstance(context).putLong("connect_start_time", 0L)
    }

    private val failedResetTask = Runnable { setDisConnected() }

    fun setConnecting() {
        Logger.errorTagged(LOG_TAG, "setConnecting")
        // Stops the 1.5 s reset posted by setConnectFailed, which would otherwise switch this new
        // attempt back to the disconnected look.
        removeCallbacks(failedResetTask)

        TimeStore.startTime = SystemClock.elapsedRealtime()

        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = AppContext.getStringResource(R.string.connect_tips_connecting)

        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.VISIBLE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.GONE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.GONE
        // Removing the message before sending it keeps only one five-minute message pending even
        // when connecting is called repeatedly.
        AppContext.mainHandler.removeMessages(STATE_MSG)
        AppContext.mainHandler.sendEmptyMessageDelayed(
            STATE_MSG, TimeUnit.MINUTES.toMillis(5L)
        )
    }

    /**
     * Uses the saved start time instead of the current clock. Example: saved 120000,
     * elapsedRealtime now 180000, so the duration shown is 60000 ms.
     */
    fun restoreConnected() {
        AppContext.mainHandler.removeMessages(STATE_MSG)
        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = AppContext.getStringResource(R.string.connect_tips_connected)

        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.GONE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.GONE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.VISIBLE
        // If nothing was saved, or setDisConnected cleared it, the result is 0, and the duration
        // then counts from the clock's origin.
        connectStartTime =
            AppPrefs.getInstance(context).getLong("connect_start_time", 0L)
        showConnected()
    }

    fun setPendingTips() {
        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = AppContext.getStringResource(R.string.connect_tips_pending)
    }

    /**
     * Example: connectStartTime 50000 and a clock of 65000 give 15000 ms.
     */
    fun getConnectDuration(): Long = SystemClock.elapsedRealtime() - connectStartTime

    /**
     * Same view and message steps as setConnecting, but it does not cancel a pending
     * failedResetTask.
     */
    fun setReconnecting() {
        TimeStore.startTime = SystemClock.elapsedRealtime()
        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = AppContext.getStringResource(R.string.connect_tips_reconnecting)

        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.VISIBLE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.GONE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.GONE
        AppContext.mainHandler.removeMessages(STATE_MSG)
        AppContext.mainHandler.sendEmptyMessageDelayed(
            STATE_MSG, TimeUnit.MINUTES.toMillis(5L)
        )
    }

    /**
     * One listener serves all three children, so it must work out the current state by itself.
     */
    fun setConnectClickListener(listener: View.OnClickListener) {
        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.setOnClickListener(listener)
        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.setOnClickListener(listener)
        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.setOnClickListener(listener)
    }

    fun setConnected(region: String) {
        Logger.errorTagged(LOG_TAG, "setConnected")
        val tipsView = findCachedView(R.id.connect_tips) as TextView
        tipsView.text = resources.getString(R.string.device_cast_tips)
        // With a delay of 0, resetTask runs on the handler's next turn and replaces the text set
        // just above with the connected tips. It also drops any five-minute message still pending.
        scheduleTimeout(0)
        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.GONE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.GONE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.VISIBLE

        // Kept both in memory and in prefs: the field feeds showConnected and getConnectDuration,
        // and the saved copy feeds restoreConnected.
        connectStartTime = SystemClock.elapsedRealtime()
        AppPrefs.getInstance(context).putLong("connect_start_time", connectStartTime)
        showConnected()
    }

    @SuppressLint("SimpleDateFormat")
    fun showConnected() {
        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.updateDuration(true, connectStartTime)
        SystemClock.elapsedRealtime()
    }

    fun setConnectFailed(errorCode: Int) {
        AppContext.mainHandler.removeMessages(STATE_MSG)
        Logger.errorTagged(LOG_TAG, "setConnectFailed")
        // Only codes 0 and 1 change the tips text. Any other code leaves the previous text in
        // place, while the views below still switch to the disconnected look.
        when (errorCode) {
            0 -> {
                val tipsView = findCachedView(R.id.connect_tips) as TextView
                tipsView.text =
                        AppContext.getStringResource(R.string.connect_tips_disconnected)
            }

            1 -> {
                val tipsView = findCachedView(R.id.connect_tips) as TextView
                tipsView.text = AppContext.getStringResource(R.string.connect_tips_err_watchdog)
            }
        }

        val connectingView = findCachedView(R.id.connectting_view) as StateConnectingView
        connectingView.visibility = View.GONE

        val disconnectView = findCachedView(R.id.connect_btn) as StateNormalView
        disconnectView.visibility = View.VISIBLE

        val connectedView = findCachedView(R.id.connected_btn) as StateConnectedView
        connectedView.visibility = View.GONE

        // The button switches to disconnected at once, but the failure text stays for 1.5 s before
        // setDisConnected replaces it. This runnable is posted on the view, not under STATE_MSG,
        // so only a new connect (setConnecting) cancels it.
        postDelayed(
            failedResetTask,
            1500L
        )
    }

    /**
     * Any message already pending under STATE_MSG is removed first, so the new reset replaces the
     * five-minute message instead of joining it.
     */
    fun scheduleTimeout(delayInMillis: Long) {
        AppContext.mainHandler.removeMessages(STATE_MSG)
        // The message carries resetTask as its callback. Setting what to STATE_MSG lets the same
        // removeMessages call cancel it along with the plain timeout message.
        val msg: Message = Message.obtain(AppContext.mainHandler, resetTask)
        msg.what = STATE_MSG
        AppContext.mainHandler.sendMessageDelayed(msg, delayInMillis)
    }

    /**
     * Cancels whichever STATE_MSG is pending without touching the views.
     */
    fun hideConnectTimeout() {
        AppContext.mainHandler.removeMessages(STATE_MSG)
    }

    // Clears pending state messages and shows the connected tips text.
    private class ResetTipsTask(private val owner: ConnStateView) : Runnable {
        /**
         * The handler has already taken this message off its queue before running it, so the
         * removal below only clears other pending STATE_MSG entries. The before and after logs
         * show their presence.
         */
        override fun run() {
            Logger.log(
                "HomeBtnReceiver", "hasMessages before" + AppContext.mainHandler
                    .hasMessages(STATE_MSG)
            )
            AppContext.mainHandler.removeMessages(STATE_MSG)
            val tipsTV = owner.findCachedView(R.id.connect_tips) as TextView
            tipsTV.text = owner.resources.getString(R.string.connect_tips_connected)
            Logger.log(
                "HomeBtnReceiver", "hasMessages after" + AppContext.mainHandler
                    .hasMessages(STATE_MSG)
            )
        }
    }

    /**
     * A null lookup is stored in the map, but the null read makes the next call run findViewById
     * again, so missing ids are looked up every time instead of being cached.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        private const val LOG_TAG = "connlog"
        /**
         * Used as the what code for both kinds of state message on the shared main handler, so
         * removeMessages(STATE_MSG) clears them together.
         */
        const val STATE_MSG = 270532614
    }
}
