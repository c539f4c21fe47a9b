/*
 * Shows the screen after a VPN connection: the server flag, region and IP from the launch intent,
 * the chosen protocol, and a connection timer that refreshes once a second. It also fills a
 * result-page ad card. EventBus string messages, ad readiness checks and interaction-ad listener
 * callbacks all lead into tryShowAd, the only caller of AdManager.showAd. Its adOpened and
 * adScheduled flags keep the ad from being queued twice. If no ad is ready within five seconds, a
 * rating prompt may appear instead, and onDestroy clears the timer, pending runnables and both ad
 * requests.
 */
package com.garvira.vpn.proxy.mask.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import ad.loader.AdManager
import ads.manager.ExtendedLoadListener
import ads.manager.InteractionListener
import com.valdetor.lib.utils.AppPrefs
import com.valdetor.lib.utils.FlagDrawables
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.utils.BrowserLauncher
import com.garvira.vpn.proxy.mask.utils.DurationFormatter
import com.garvira.vpn.proxy.mask.view.RateStarView
import com.ui.AdContainerLayout
import com.ui.fadeIn
import com.ui.fadeOut
import com.ui.startAnimating
import com.ui.stopAnimating
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectedResultActivity : AppCompatActivity() {
    /**
     * Compared with SystemClock.elapsedRealtime, so the stored value must be on that clock; if the
     * key is absent it stays 0 and the timer shows time since boot.
     */
    private var connectStartTime = 0L
    /**
     * True from an interaction-ad click until that ad is shown or closed; while true, tryShowAd
     * does nothing.
     */
    private var adOpened = false
    /**
     * Set once the result-page ad is queued and never cleared, so the ad is queued at most once
     * per activity.
     */
    private var adScheduled = false

    /**
     * Each run refreshes the timer text, and refreshConnectTime posts this runnable again, which
     * forms a one-second loop that only onDestroy stops.
     */
    private val connectTimeUpdater = object : Runnable {
        override fun run() {
            refreshConnectTime()
        }
    }

    // Shown when no result-page ad is ready: offers the rating prompt instead
    private val adFallbackRunnable = object : Runnable {
        override fun run() {
            findViewById<View>(R.id.layout_ad_place_holder).fadeOut {
                // Needs 3,600,000 ms (one hour) since install and no earlier rating here; an app
                // installed 30 minutes ago gives 1,800,000, so the placeholder just fades away.
                if (System.currentTimeMillis() - AppConfig.getAppInstallTime() > 3600000
                    && !AppConfig.isRateStarConnectInfoUsed()
                ) {
                    // A result-page ad card that became visible in the meantime takes priority
                    // over the prompt.
                    val isVisible = findViewById<CardView>(R.id.adCardView).visibility != View.GONE
                    if (isVisible) return@fadeOut
                    findViewById<View>(R.id.layout_rate_star).fadeIn {
                        findViewById<RateStarView>(R.id.rate_star_view).getRedPoint()
                        findViewById<RateStarView>(R.id.rate_star_view).setOnRateListener(object : RateStarView.OnRateListener {
                            override fun onRate(rating: Int) {
                                // Recorded before acting on the score, so the prompt never returns
                                // after any rating.
                                AppConfig.setRateStarConnectInfoUsed(true)
                                findViewById<View>(R.id.layout_rate_star).fadeOut()
                                // Ratings below five get a thank-you toast; a five opens the
                                // update URL only when it is marked as a store link.
                                if (rating < 5) {
                                    Toast.makeText(this@ConnectedResultActivity, R.string.toast_thanks_for_your_feedback_we_will_improve, Toast.LENGTH_SHORT).show()
                                } else {
                                    val updateInfo = AppConfig.getUpdateVersionInfo()
                                    if (updateInfo != null && updateInfo.isGpLink) {
                                        BrowserLauncher.openUrl(this@ConnectedResultActivity, updateInfo.updateUrl)
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connected_result)
        // Must be registered before ad events can reach onEventShowAd; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this)
        setupViews()
        setupOptional()
        // ad slot 2 is the interaction ad, slot 1 the result-page ad
        if (AdManager.isInteractionReady(2)) {
            loadAd(false)
        } else {
            tryShowAd()
        }
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            handleBackPress()
        }

        intent?.let { i ->
            findViewById<ImageView>(R.id.iv_country_flag).apply {
                setImageDrawable(FlagDrawables.getFlagDrawable(BaseApplication.getInstance(), i.getStringExtra(
                    EXTRA_COUNTRY
                )))
            }
            findViewById<TextView>(R.id.tv_country_name).apply {
                text = i.getStringExtra(EXTRA_REGION_NAME)
            }
            findViewById<TextView>(R.id.tv_region_ip).apply {
                text = String.format(getString(R.string.tv_region), i.getStringExtra(EXTRA_IP))
            }
        }

        connectStartTime = AppPrefs.getInstance(this).getLong("connect_start_time", 0L)
        SecureLogger.log("connected time: start $connectStartTime")
        // The first call also starts the one-second refresh loop.
        refreshConnectTime()

        if (VpnProtocolPrefs.isRecommended()) {
            findViewById<TextView>(R.id.tv_protocol).apply {
                val protocolText = "Auto"
                text = String.format(getString(R.string.tv_protocol), protocolText)
            }
        } else {
            findViewById<TextView>(R.id.tv_protocol).apply {
                // Codes 1 to 3 map to names; any other value shows Auto, like the recommended
                // mode.
                val protocolText = when (VpnProtocolPrefs.getProtocol()) {
                    1 -> "ikev2"
                    2 -> "shadowsocks"
                    3 -> "openvpn"
                    else -> "Auto"
                }
                text = String.format(getString(R.string.tv_protocol), protocolText)
            }
        }
    }

    private fun setupOptional() {
    }

    private fun tryShowAd() {
        // Calls that arrive while an interaction ad is open, or after the ad is queued, are
        // dropped.
        if (adOpened || adScheduled)
            return

        findViewById<ImageView>(R.id.splash_view).startAnimating()

        val loaded = AdManager.isAdReady(1)
        if (!loaded) {
            // Each call without a ready ad posts another copy of the fallback; removeCallbacks
            // later clears every pending copy.
            AppContext.mainHandler.postDelayed(adFallbackRunnable, 5000)
            return
        }

        // Set before the 500 ms delay, so calls made during the wait cannot queue a second show.
        adScheduled = true
        AppContext.mainHandler.postDelayed({
            // Cancels the pending rating fallback so it cannot hide the placeholder once the ad is
            // placed.
            AppContext.mainHandler.removeCallbacks(adFallbackRunnable)
            AdManager.showAd(findViewById<AdContainerLayout>(R.id.ad_container), 1)
            findViewById<View>(R.id.layout_ad_place_holder).fadeOut {
                findViewById<CardView>(R.id.adCardView).fadeIn()
            }
        }, 500)
    }

    private fun requestResultAd() {
        SecureLogger.log("没有结果页广告，请求广告")
        // Requests a fresh slot 1 ad; on success it goes back through tryShowAd, which checks
        // readiness and the flags again.
        AdManager.loadAd(this, 1, object : ExtendedLoadListener {
            override fun onAdReady(type: Int) {
                SecureLogger.log("结果页广告被点击")
            }

            override fun onAdLoaded(type: Int, ad: Any) {
                SecureLogger.log("结果页广告请求成功，展示")
                if (!isFinishing)
                    tryShowAd()
            }

            override fun onAdFailedToLoad(type: Int, errorCode: Int, errorMessage: String) {
                SecureLogger.log("结果页广告请求失败")
                // The card is set to GONE, which lets the rating fallback show when it runs.
                findViewById<ImageView>(R.id.splash_view).stopAnimating()
                findViewById<CardView>(R.id.adCardView).visibility = View.GONE
            }
        })
    }

    private fun refreshConnectTime() {
        // For example, a start of 10,000 and a current value of 75,000 give 65,000 ms, which
        // DurationFormatter turns into the displayed text.
        val elapsed = SystemClock.elapsedRealtime() - connectStartTime
        val durationStr = DurationFormatter.formatDuration(elapsed)
        findViewById<TextView>(R.id.tv_connect_time).apply {
            text = String.format(getString(R.string.tv_connect_time), durationStr)
        }
        handler.postDelayed(connectTimeUpdater, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The handler lives in the companion object, so without this a pending post would still
        // run after destruction.
        handler.removeCallbacks(connectTimeUpdater)
        AppContext.mainHandler.removeCallbacks(adFallbackRunnable)
        EventBus.getDefault().unregister(this)
        findViewById<ImageView>(R.id.splash_view).stopAnimating()
        // Cancels any outstanding requests for both slots.
        AdManager.cancelRequest(1)
        AdManager.cancelRequest(2)
    }

    /**
     * Runs on the main thread, so the view calls in tryShowAd are allowed; any message other than
     * these two is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventShowAd(message: String) {
        if (isFinishing)
            return
        when (message) {
            "connect_ad_loaded" -> tryShowAd()
            "connect_ad_failed" -> requestResultAd()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Routes the back key through the same path as the on-screen back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBackPress() {
        val interactionAdLoaded = AdManager.isInteractionReady(2)
        // In this branch the activity stays open and only finishes when the interaction ad's close
        // callback fires.
        if (interactionAdLoaded) {
            loadAd(true)
        } else {
            finish()
        }
    }

    /**
     * This shows the slot 2 interstitial with this listener. When closeOnAdClosed is true,
     * closing the ad finishes the activity; otherwise the result-page ad is retried.
     */
    private fun loadAd(closeOnAdClosed: Boolean) {
        // Only registers callbacks here: a click sets adOpened, and tryShowAd is then blocked
        // until the ad is shown or closed.
        AdManager.setInteractionListener(2, object : InteractionListener {
            override fun onAdClicked(type: Int) {
                adOpened = true
            }

            override fun onAdClosed(type: Int) {
                if (!isFinishing) {
                    if (closeOnAdClosed)
                        finish()
                    else {
                        adOpened = false
                        tryShowAd()
                    }
                }

            }

            // Showing the interaction ad also retries the result-page ad right away, without
            // waiting for the close.
            override fun onAdShown(type: Int) {
                if (!isFinishing) {
                    adOpened = false
                    tryShowAd()
                }
            }
        })
    }

    companion object Launcher {
        private const val EXTRA_COUNTRY = "country"
        private const val EXTRA_REGION_NAME = "regionName"
        private const val EXTRA_IP = "ip"
        /**
         * Shared by every instance and used only for the connection timer loop.
         */
        private val handler = Handler()

        /**
         * Null arguments are still stored as extras and reach setupViews as null strings.
         */
        fun start(context: Context, country: String?, regionName: String?, ip: String?) {
            val intent = Intent(context, ConnectedResultActivity::class.java).apply {
                putExtra(EXTRA_COUNTRY, country)
                putExtra(EXTRA_REGION_NAME, regionName)
                putExtra(EXTRA_IP, ip)
            }
            context.startActivity(intent)
        }
    }
}
