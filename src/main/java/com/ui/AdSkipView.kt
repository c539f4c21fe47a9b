/*
 * Provides a TextView skip button for ads that counts down before it can be clicked. During the
 * countdown it ignores clicks, and when the timer finishes it sets canSkip, shows the skip text
 * and installs enableClickListener.
 */
package com.ui

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.lanvarix.R

class AdSkipView(context: Context,
                    attrs: AttributeSet?,
                    defStyleAttr: Int)
    : TextView(context, attrs, defStyleAttr) {

    var canSkip = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Installed only when the countdown finishes, so it must be set before then to take effect.
     */
    var enableClickListener: View.OnClickListener? = null

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet? ): this(context, attrs, 0)

    init {
        setOnClickListener(NoOpClickListener)
    }

    fun startCountDown(millisInFuture: Long = 4100,
                       countDownInterval: Long = 1000,
                       onFinished: (() -> Unit)? = null) {

        // Cancels any running timer so a restart never leaves two timers updating the text.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onFinish() {
                canSkip = true
                text = resources.getString(R.string.skip_ads)
                setOnClickListener(enableClickListener)
                onFinished?.invoke()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, so with the default 4100 ms the first tick
                // shows 4 and 3100 ms shows 3.
                val second: Long = millisUntilFinished / 1000
                text = resources.getString(R.string.skip_ads_format, second)
            }
        }

        countDownTimer?.start()
        // Removes any listener during the countdown until onFinish installs enableClickListener.
        setOnClickListener(null)
    }

    companion object {
        private object NoOpClickListener : OnClickListener {
            override fun onClick(v: View?) {
                //Do Nothing
            }
        }
    }
}
