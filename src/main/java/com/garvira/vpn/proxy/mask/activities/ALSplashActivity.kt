/*
 * Splash screen that checks the privacy policy, shows a splash ad from slot 0 and then opens
 * VpnMainActivity. When started with ad_only, it only finishes. One timeoutRunnable on
 * AppContext.mainHandler drives navigation: onCreate posts it after minWaitTime, and an ad failure
 * or onAdReady reposts it with a short delay. Showing an ad removes it, so the ad stays until the
 * R.id.shooter view is tapped or a callback reposts the timeout.
 */
package com.garvira.vpn.proxy.mask.activities

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.Just
import com.garvira.commonlibrary.Nothing
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.util.Logger
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.analytics.ClickNotificationEvent
import com.garvira.vpn.proxy.mask.analytics.ShowPageSplashEvent
import com.garvira.vpn.proxy.mask.flags.FeatureFlags
import com.garvira.vpn.proxy.mask.navigation.NavActions
import com.garvira.vpn.proxy.mask.service.NotificationService
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.ui.AdContainerLayout
import com.ui.ViewUtils
import ad.loader.AdManager
import ads.manager.ExtendedLoadListener

class ALSplashActivity : CompatStatusBarActivity() {

    /**
     * Fallback delay: when no ad is shown, timeoutRunnable navigates after 10000 ms.
     */
    private var minWaitTime = 10000L
    /**
     * Guards showSplashAd so the ad is shown at most once, whether it was ready in onCreate or
     * arrived from the load callback.
     */
    private var adShown = false
    private var adOnly = false

    companion object {
        /**
         * Builds an intent that only shows the splash ad: ad_only makes navigateToMain finish
         * instead of opening VpnMainActivity.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, ALSplashActivity::class.java)
            intent.putExtra("ad_only", true)
            return intent
        }
    }

    private val timeoutRunnable = object : Runnable {
        override fun run() {
            if (!isFinishing) {
                navigateToMain()
            }
        }
    }

    private fun loadSplashAd() {
        SecureLogger.log("开始请求闪屏广告")
        AdManager.loadAd(this, 0, object : ExtendedLoadListener {
            override fun onAdLoaded(id: Int, adInfo: Any) {
                SecureLogger.log("Splash AD loaded -> id: $id")

                if (!isFinishing) {
                    showSplashAd(id)
                }
            }

            override fun onAdFailedToLoad(id: Int, errorCode: Int, errorMsg: String) {
                SecureLogger.log("Splash AD failed -> id: $id  --- errorCode: $errorCode")

                // Example: a 1000 ms timeout is queued beside the pending 10000 ms one. The first
                // to fire navigates; the second finds the activity finishing or has been removed
                // in onDestroy.
                scheduleNavigation(true, 1000L)
            }

            override fun onAdReady(id: Int) {
                SecureLogger.log("Splash Ad clicked")

                if (!isFinishing) {
                    // Reposts the timeout with the default 300 ms, so navigation follows shortly
                    // after this callback.
                    scheduleNavigation(true)
                }
            }

        })
    }

    private fun initTracking() {
        val event = ReportFactory.create(ShowPageSplashEvent::class.java)
        event.withVip()
        event.report()
    }


    private var progressAnimator: ObjectAnimator? = null

    private fun animateProgress() {
        // Spins the progress image once per second with no end; it is kept in progressAnimator so
        // onDestroy can cancel it.
        val rotate = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_progress), "rotation", 0f, 360f)
        rotate.duration = 1000
        rotate.repeatCount = ObjectAnimator.INFINITE
        rotate.repeatMode = ObjectAnimator.RESTART
        rotate.start()
        progressAnimator = rotate
    }


    /**
     * Removing the timeout hands control to the user. After this, only the R.id.shooter tap or a
     * timeout reposted by the ad callbacks leads to navigation.
     */
    private fun showSplashAd(adId: Int) {
        if (adShown) return
        adShown = true

        // 取消超时
        AppContext.mainHandler.removeCallbacks(timeoutRunnable)

        // 显示广告视图
        findViewById<FrameLayout>(R.id.fl_ad_view).visibility = View.VISIBLE
        AdManager.showAd(findViewById<AdContainerLayout>(R.id.ad_container), adId)

        findViewById<TextView>(R.id.shooter).setOnClickListener {
            navigateToMain()
        }

        ViewUtils.prepareAdView(findViewById<FrameLayout>(R.id.fl_ad_view))
    }

    private fun navigateToMain() {
        if (adOnly) {
            finish()
            return
        }
        val intent = Intent(this, VpnMainActivity::class.java)
        startActivity(intent)
        // The fade animations apply to the switch to VpnMainActivity. finish follows, so the
        // splash leaves the back stack.
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an accepted policy, the activity opens PrivacyActivity, sets a bare TextView as
        // its content and ends before any ad or timer starts.
        if (!AppConfig.isPrivacyPolicy()) {
            startActivity(Intent(this, PrivacyActivity::class.java))
            this.setContentView(TextView(this))
            finish()
            return
        }

        AppContext.setLaunchTime(System.currentTimeMillis())
        // The count is raised only when it is already at least 1; at 0 it stays 0.
        if (AppContext.getLaunchCount() >= 1) {
            AppContext.setLaunchCount(AppContext.getLaunchCount() + 1)
        }

        this.setContentView(R.layout.activity_splash_layout)

        var span = SpannableStringBuilder(resources.getString(com.lanvarix.R.string.app_name))
        // Colors characters 0 to 3 of the app name, so the name needs at least four characters or
        // setSpan throws.
        span.setSpan(ForegroundColorSpan(Color.parseColor("#4A9BFF")), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        (findViewById<View>(R.id.tv_splash_app_name) as TextView).text = span

        // Read before the feature-flag branch, so navigateToMain there already honors ad-only
        // mode.
        adOnly = intent.getBooleanExtra("ad_only", false)
        // Navigation here ends onCreate, so nothing more starts on a finishing activity.
        if (FeatureFlags.FEATURE_LIVE_ENABLED) {
            navigateToMain()
            return
        }

        var action = intent.getStringExtra("action")
        // TextUtils.isEmpty is also true for null, so the else branch always has a non-null action
        // and the !! below cannot throw.
        if (TextUtils.isEmpty(action)) {
            NavActions.currentAction = NavActions.showMainAction
        } else {
            val event = ReportFactory.create(ClickNotificationEvent::class.java)
            event.addParam("via", "firebase test")
            event.report()
            NavActions.currentAction = action!!
        }


        Logger.debugTagged("SplashAD", "null() called spAdMinWaitTime=$minWaitTime")

        animateProgress()
        fadeInLogo(1500L)
        initTracking()


        // Must come before the ad check: showSplashAd removes this post, so posting it afterwards
        // would cut a shown ad off after 10000 ms.
        postTimeout(minWaitTime)

        // A ready ad in slot 0 is shown at once. Otherwise a load is requested, and its callbacks
        // decide when to navigate.
        val immediateAd = if (AdManager.isAdReady(0)) {
            showSplashAd(0)
            Just(Unit)
        } else {
            Nothing
        }

        when (immediateAd) {
            is Just -> { /* 已直接显示广告 */
                immediateAd.value
            }

            is Nothing -> {
                loadSplashAd()
            }
        }

        // Reached on every path except the privacy and feature-flag early returns.
        NotificationService.start(this, "disconnected")
    }

    /**
     * Drops the pending timer and the outstanding ad request so neither acts on a destroyed
     * activity, and stops the spinner.
     */
    override fun onDestroy() {
        AppContext.mainHandler.removeCallbacks(timeoutRunnable)
        progressAnimator?.cancel()
        super.onDestroy()
        AdManager.cancelRequest(0)
    }

    override fun getStatusBarColor(): Int {
        return AppContext.getResource().getColor(R.color.color_splash_status_bar)
    }

    private fun scheduleNavigation(delay: Boolean = true, delayTime: Long = 300L) {
        if (delay) {
            postTimeout(delayTime)
        }
    }

    private fun postTimeout(delayTime: Long) {
        // The same runnable can be queued more than once; removeCallbacks in showSplashAd and
        // onDestroy clears every queued copy.
        AppContext.mainHandler.postDelayed(timeoutRunnable, delayTime)
    }


    /**
     * Fades the logo from transparent to opaque over 1000 ms.
     */
    private fun fadeInLogo(duration: Long, initialDelay: Long = -1L) {
        val alpha = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.logo_ic), "alpha", 0f, 1f)
        alpha.duration = 1000L
        alpha.start()
    }
}
