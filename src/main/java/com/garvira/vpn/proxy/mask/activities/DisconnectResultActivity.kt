/*
 * Shows the summary of a VPN session that has just ended and manages the two ad slots on that
 * screen. start() puts the country, region, IP and duration into the intent, and bindIntentData
 * reads them back by the same keys. onCreate either attaches an interstitial listener for slot 3
 * or goes straight to showLoadedAd for the native slot 5 ad. EventBus messages and the
 * interstitial callbacks can call showLoadedAd again later, and the adOpened and adRequested flags
 * keep the native ad from being shown twice. onDestroy undoes the registration, the timeout and
 * the pending ad requests.
 */
package com.garvira.vpn.proxy.mask.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.valdetor.lib.utils.FlagDrawables
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.BaseActivity
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.utils.DurationFormatter
import com.ui.AdContainerLayout
import com.ui.AdViews
import ad.loader.AdManager
import ads.manager.ExtendedLoadListener
import ads.manager.InteractionListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DisconnectResultActivity : BaseActivity() {
    /**
     * Becomes true when the interstitial is clicked, and blocks showLoadedAd until onAdShown or
     * onAdClosed resets it.
     */
    private var adOpened = false
    /**
     * Set once the slot 5 ad is scheduled to show, so every later call to showLoadedAd returns at
     * once.
     */
    private var adRequested = false
    /**
     * Posted with a 5 s delay when slot 5 is not ready, so the placeholder does not stay on screen
     * forever; showing the ad or destroying the screen removes it.
     */
    private val adTimeoutTask = Runnable {
        val viewHolder = findViewById<View>(R.id.layout_ad_place_holder)
        AdViews.hide(viewHolder)
    }

    /**
     * Back goes through here from both the toolbar icon and the hardware key; when the
     * interstitial is ready, the screen is finished by onAdClosed rather than directly.
     */
    private fun back() {
        // Show the exit interstitial (slot 3) before leaving when one is ready
        if (AdManager.isInteractionReady(3)) {
            requestExitAd(true)
        } else {
            finish()
        }
    }

    /**
     * Runs when the connect ad fails: it shows a cached slot 5 ad after 500 ms, or otherwise loads
     * one and shows it when the load finishes.
     */
    private fun requestDisconnectAd() {
        if (AdManager.isAdReady(5)) {
            SecureLogger.log("显示断开结果页广告")
            AppContext.mainHandler.postDelayed({
                showLoadedAd()
            }, 500L)
        } else {
            SecureLogger.log("没有断开结果页广告，请求广告")
            AdManager.loadAd(this, 5, object : ExtendedLoadListener {
                override fun onAdReady(adType: Int) {
                    SecureLogger.log("断开结果页广告被点击")
                }

                override fun onAdLoaded(adType: Int, adInfo: Any) {
                    SecureLogger.log("断开结果页广告请求成功，展示")
                    // The load can finish after the user has left, so a finishing screen ignores
                    // it.
                    if (!isFinishing) {
                        showLoadedAd()
                    }
                }

                override fun onAdFailedToLoad(adType: Int, errorCode: Int, errorMsg: String) {
                    SecureLogger.log("断开结果页广告请求失败")
                    val splashView = findViewById<ImageView>(R.id.splash_view)
                    AdViews.stopLoading(splashView)
                    // The card is looked up as a FrameLayout here and as a CardView in
                    // showLoadedAd; both lookups work because CardView extends FrameLayout.
                    val adCardView = findViewById<FrameLayout>(R.id.adCardView)
                    adCardView.visibility = View.GONE
                }
            })
        }
    }

    private fun showLoadedAd() {
        // Returns early while the interstitial is open or once the native ad has been scheduled.
        if (adOpened || adRequested) {
            return
        }

        val splashView = findViewById<ImageView>(R.id.splash_view)
        AdViews.startLoading(splashView)

        // adRequested is set only on this branch, so a later "connect_ad_loaded" event can still
        // show the ad after the timeout branch ran.
        if (AdManager.isAdReady(5)) {
            adRequested = true
            AppContext.mainHandler.postDelayed({
                // This cancels the pending timeout so it cannot hide the placeholder a second time
                // after the ad has appeared.
                AppContext.mainHandler.removeCallbacks(adTimeoutTask)
                AdManager.showAd(
                    findViewById<AdContainerLayout>(R.id.ad_container),
                    5
                )

                val viewHolder = findViewById<View>(R.id.layout_ad_place_holder)
                AdViews.hide(viewHolder) {
                    val adCardView = findViewById<CardView>(R.id.adCardView)
                    AdViews.show(adCardView)
                }
            }, 500L)
        } else {
            AppContext.mainHandler.postDelayed(adTimeoutTask, 5000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disconnect_result)
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { back() }
        intent.also(::bindIntentData)
        // When the interstitial is ready, this only sets its listener, and the native ad waits for
        // that listener's callbacks.
        if (AdManager.isInteractionReady(3)) {
            requestExitAd(false)
        } else {
            showLoadedAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val splashView = findViewById<ImageView>(R.id.splash_view)
        AdViews.stopLoading(splashView)
        EventBus.getDefault().unregister(this)
        AppContext.mainHandler.removeCallbacks(adTimeoutTask)
        // Pending loads for both slots are cancelled so their listeners do not run against a
        // destroyed screen.
        AdManager.cancelRequest(5)
        AdManager.cancelRequest(3)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventShowAd(msg: String) {
        // Checks isFinishing because posted events can still arrive while the screen is closing.
        if (isFinishing) {
            return
        }
        when (msg) {
            "connect_ad_loaded" -> showLoadedAd()
            "connect_ad_failed" -> requestDisconnectAd()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            // Consuming the key stops the default back handling, which would finish the screen
            // without the exit ad.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Missing extras fall back as follows: no IP uses the current fast server IP, and no duration
     * formats 0. The protocol label is set even when the intent is null.
     */
    private fun bindIntentData(intent: Intent?) {
        intent?.also {
            findViewById<ImageView>(R.id.iv_country_flag).setImageDrawable(
                FlagDrawables.getFlagDrawable(
                    BaseApplication.getInstance(),
                    it.getStringExtra("country")
                )
            )
            findViewById<TextView>(R.id.tv_country_name).apply {
                text = it.getStringExtra("regionName")
            }
            findViewById<TextView>(R.id.tv_region_ip).apply {
                text = String.format(
                    getString(R.string.tv_region),
                    it.getStringExtra("ip") ?: AppConfig.getCurrentFastServerIp()
                )
            }
            findViewById<TextView>(R.id.tv_connect_time).apply {
                text = String.format(
                    getString(R.string.tv_connect_time),
                    DurationFormatter.formatDuration(
                        it.getLongExtra(
                            "connectDuration",
                            0L
                        )
                    )
                )
            }
        }

        // When the recommended setting is on, the label shows "Auto". Otherwise the stored number
        // is mapped to a name, for example 1 gives "ikev2", and any value outside 1 to 3 also
        // shows "Auto".
        if (VpnProtocolPrefs.isRecommended()) {
            findViewById<TextView>(R.id.tv_protocol).apply {
                text = String.format(getString(R.string.tv_protocol), "Auto")
            }
        } else {
            findViewById<TextView>(R.id.tv_protocol).apply {
                val protocol = when (VpnProtocolPrefs.getProtocol()) {
                    3 -> "openvpn"
                    1 -> "ikev2"
                    2 -> "shadowsocks"
                    else -> "Auto"
                }
                text = String.format(getString(R.string.tv_protocol), protocol)
            }
        }
    }

    /**
     * isBackDisconnect is true on the back path, where closing the ad ends the screen, and false
     * from onCreate, where closing or showing it leads on to the slot 5 ad.
     */
    private fun requestExitAd(isBackDisconnect: Boolean) {
        if (AdManager.isInteractionReady(3)) {
            // Shows the interstitial with this listener; isBackDisconnect decides whether closing
            // it finishes the screen or continues to the slot 5 ad.
            AdManager.setInteractionListener(
                3,
                object : InteractionListener {
                    override fun onAdClicked(adType: Int) {
                        adOpened = true
                    }

                    // Showing the interstitial also triggers the slot 5 ad, whichever path set the
                    // listener.
                    override fun onAdShown(adType: Int) {
                        if (!isFinishing) {
                            adOpened = false
                            showLoadedAd()
                        }
                    }

                    override fun onAdClosed(adType: Int) {
                        if (isFinishing) return
                        if (isBackDisconnect) {
                            finish()
                        } else {
                            adOpened = false
                            showLoadedAd()
                        }
                    }
                })
        }
    }

    companion object {
        /**
         * The extra keys here must match those read in bindIntentData. Note that areaName is
         * stored under "regionName".
         */
        fun start(
            context: Context,
            country: String?,
            areaName: String?,
            ip: String?,
            connectDuration: Long,
        ) {
            val intent = Intent(context, DisconnectResultActivity::class.java)
            intent.putExtra("country", country)
            intent.putExtra("regionName", areaName)
            intent.putExtra("ip", ip)
            intent.putExtra("connectDuration", connectDuration)
            context.startActivity(intent)
        }
    }
}
