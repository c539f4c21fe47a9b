/*
 * Loads ads through AdManager and turns the results into view calls or EventBus events. loadAd
 * posts a per-type runnable twice: once from the load callback and once after a timeout of
 * AppConfig.getConnectedAdWaitTime() seconds. The flags bannerShown and interstitialShown decide
 * whether each run acts. The cancel methods remove pending runnables and clear their flag, so a
 * later run is ignored. The two listener classes post connect_ad_loaded or connect_ad_failed on
 * the default EventBus, one listener for type 1 and the other for type 5.
 */
package com.garvira.vpn.proxy.mask.main.presenter

import ad.loader.AdManager
import ads.manager.AdLoadListener
import ads.manager.ExtendedLoadListener
import android.content.Context
import com.valdetor.lib.vpn.VpnState
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.Just
import com.garvira.commonlibrary.Nothing
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.utils.AppConfig
import org.greenrobot.eventbus.EventBus

class AdPresenter(val view:AdStateCallback) {

    /**
     * Gates bannerRunnable; it is set true by each banner loadAd call and cleared only by
     * cancelBanner.
     */
    private var bannerShown:Boolean = true

    /**
     * Gates interstitialRunnable; the runnable clears it after calling showAd, so a second post
     * from the same loadAd does nothing.
     */
    private var interstitialShown:Boolean = true

    /**
     * Loads the connect ad.
     */
    fun loadConnectAd(context: Context) {
        // Type 1 goes through AdConnectListener, which reports the outcome on EventBus rather than
        // to the view.
        AdManager.loadAd(context, 1, AdConnectListener())
    }

    /**
     * Loads an ad according to requested type.
     */
    fun loadAd(context: Context, adType: Int) {
        // The load result posts the same runnable as the timeout below, so either may run first;
        // the interstitial is shown by the first only.
        AdManager.loadAdWithCallback(context, adType, object :AdLoadListener{
            override fun onAdLoaded(adType: Int, adInfo: Any?) {
                SecureLogger.log("插屏广告加载成功:$adType")
                // Posting instead of calling directly runs the runnable on the main thread, where
                // the timeout post also runs.
                if (adType == 3) {
                    AppContext.mainHandler.post(interstitialRunnable)
                } else if (adType == 2) {
                    AppContext.mainHandler.post(bannerRunnable)
                }
            }

            override fun onAdFailedToLoad(adType: Int, errorCode: Int, errorMsg: String) {
                if (adType == 3) {
                    AppContext.mainHandler.post(interstitialRunnable)
                } else if (adType == 2) {
                    AppContext.mainHandler.post(bannerRunnable)
                }
            }

        })
        if (adType == 3) {
            // With a wait time of 5, the timeout fires after 5 * 1000 = 5000 ms unless
            // cancelInterstitial removes it first.
            AppContext.mainHandler.postDelayed(interstitialRunnable, AppConfig.getConnectedAdWaitTime() * 1000L)
            interstitialShown = true
        } else if (adType == 2) {
            AppContext.mainHandler.postDelayed(bannerRunnable, AppConfig.getConnectedAdWaitTime() * 1000L)
            bannerShown = true
        }
    }

    /**
     * Loads an ad of the given type with the result listener.
     */
    fun loadResultAd(context: Context, adType: Int) {
        // Unlike loadAd, this sets no timeout and makes no view call; AdResultListener reacts only
        // to type 5.
        AdManager.loadAd(context, adType, AdResultListener())
    }

    /**
     * Cancel for showing banner ad.
     */
    fun cancelBanner() {
        // removeCallbacks drops every pending post of this runnable, both the timeout and any
        // queued load result.
        AppContext.mainHandler.removeCallbacks(bannerRunnable);
        bannerShown = false
    }

    /**
     * Cancel for showing interstitial ad.
     */
    fun cancelInterstitial() {
        AppContext.mainHandler.removeCallbacks(interstitialRunnable);
        interstitialShown = false
    }

    /**
     * bannerShown is not cleared here, so both the load-result post and the timeout can call
     * hideAd when the state check passes.
     */
    private val bannerRunnable = Runnable {
        if (bannerShown) {
            if (VpnState.state == 7L) {
                view.hideAd()
            }
        }
    }

    private val interstitialRunnable:Runnable = Runnable {
        if (interstitialShown) {
            view.showAd()
            interstitialShown = false
        }
    }

    private class AdConnectListener : ExtendedLoadListener {

        override fun onAdReady(adType: Int) {

        }

        override fun onAdLoaded(adType: Int, adInfo: Any) {
            if (adType == 1) {
                EventBus.getDefault().post("connect_ad_loaded")
                SecureLogger.log("连接成功广告请求成功")
                Just(Unit)
            } else {
                Nothing
            }
        }

        override fun onAdFailedToLoad(adType: Int, errorCode: Int, errorMsg:String) {
            if (adType == 1) {
                SecureLogger.log("连接成功广告请求失败:id:$adType -- errorCode: $errorCode")
                EventBus.getDefault().post("connect_ad_failed")
                Just(Unit)
            } else {
                Nothing
            }
        }

    }

    private class AdResultListener:ExtendedLoadListener {
        override fun onAdReady(adType: Int) {

        }

        override fun onAdLoaded(adType: Int, adInfo: Any) {
            // Posts the same event strings as AdConnectListener, so subscribers cannot tell a type
            // 5 result from a type 1 result by the string alone.
            if (adType == 5) {
                EventBus.getDefault().post("connect_ad_loaded")
                Just(Unit)
            } else {
                Nothing
            }
        }

        override fun onAdFailedToLoad(adType: Int, errorCode: Int, errorMsg:String) {
            if (adType == 5) {
                EventBus.getDefault().post("connect_ad_failed")
                Just(Unit)
            } else {
                Nothing
            }
        }
    }

}
