/*
 * Loads and shows interstitial ads, with one cached per page type. loadAd reuses or creates an
 * InterstitialAd for the unit id and attaches a listener that counts clicks and opens in stored
 * preferences and caches the ad on load. It then checks today's counts against the remote limits
 * before requesting. showAd stores the interaction listener and shows the cached ad only if it is
 * loaded. The single interactionListener field is shared by all page types, so the latest showAd
 * caller gets every ad's show, click and close events.
 */
package ads.manager

import android.content.Context
import app.prefs.AdCache
import com.garvira.commonlibrary.util.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.SecureLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

object InterstitialAdManager {
    private var interactionListener: InteractionListener? = null
    /**
     * Keys are pageType as a string; entries are added only in onAdLoaded.
     */
    private val adCache: HashMap<String, InterstitialAdInfo> = HashMap()


    /**
     * 加载插屏广告
     */
    fun loadAd(
        context: Context,
        pageType: Int,
        placementId: String,
        listener: AdLoadListener?
    ) {
        if (placementId.isEmpty()) {
            // -1 signals an empty unit id.
            listener?.onAdFailedToLoad(pageType, -1)
            return
        }
        // A cached interstitial for this page type and unit id is reused with a new listener
        // instead of building a new one.
        val isCached = adCache.containsKey(pageType.toString())
        var ad: InterstitialAd? = null
        if (isCached) {
            val cacheInterstitialAdInfo = adCache[pageType.toString()]
            if (cacheInterstitialAdInfo != null) {
                ad = cacheInterstitialAdInfo.interstitialAd
            }
        }
        // A cached ad for a different unit id is not reused; for example, cached unit A requested
        // as B gets a fresh ad.
        if (ad == null || ad.adUnitId != placementId) {
            ad = InterstitialAd(context)
        }
        //广告id
        if (ad.adUnitId == null) {
            // Only a newly created ad lacks a unit id, because a reused one already matches
            // placementId.
            ad.adUnitId = placementId
        }
        // The listener is replaced on every call, so load results go to the newest caller's
        // listener.
        ad.setAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                // Each click raises the stored daily click counter that loadAd compares with the
                // remote limit.
                val clickCount = AdCache.getActiveAdClickCount(AppContext.application)
                AdCache.setActiveAdClickCount(
                    AppContext.application,
                    clickCount + 1
                )
                interactionListener?.onAdClicked(pageType)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                interactionListener?.onAdClosed(pageType)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                listener?.onAdFailedToLoad(pageType, errorCode)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                val interstitialAdInfo =
                    InterstitialAdInfo(ad, placementId)
                // This overwrites any earlier entry for the page type.
                adCache[pageType.toString()] = interstitialAdInfo
                listener?.onAdLoaded(pageType, interstitialAdInfo)
            }

            // Opening counts as a show.
            override fun onAdOpened() {
                super.onAdOpened()
                // Raises the daily show counter that loadAd checks.
                val showCount = AdCache.getActiveAdShowCount(AppContext.application)
                AdCache.setActiveAdShowCount(
                    AppContext.application,
                    showCount + 1
                )
                interactionListener?.onAdShown(pageType)
            }
        })
        //用户当天的点击广告总数
        var userTodayAdClick = AdCache.getActiveAdClickCount(context)
        //用户当天的广告展示总次数
        var userTodayAdShow = AdCache.getActiveAdShowCount(context)
        //云控广告点击次数
        val adClickCount = AdCache.getAdClickCount(
            context
        )
        //云控广告展示次数
        val adShowCount = AdCache.getAdShowCount(
            context
        )
        Logger.log(
            "SecureAdLog",
            AdConfigManager.getPageName(pageType) + " " + "云控广告点击次数: " + adClickCount + " --"
                    + "实际广告点击次数: " + userTodayAdClick + " -- 云控广告展示次数: " + adShowCount + " -- 实际广告展示次数: " + userTodayAdShow
        )
        //广告参数都大于等于0 才判断广告展示点击频率
        if (adClickCount >= 0 && adShowCount >= 0) {
            //上次广告加载的时间
            val date = Date(
                AdCache.getLastNativeAdLoadTime(context)
            )
            // The yyy pattern prints the full year, so whole days are compared, in the default
            // time zone.
            val sdf = SimpleDateFormat("yyy-MM-dd")
            val lastAdLoadDate = sdf.format(date)
            val nowDate = sdf.format(Date())
            //当天时间匹配
            Logger.log("SecureAd", "是否是当天: " + (lastAdLoadDate == nowDate))
            // Both limits are already non-negative here, so only a change of day resets the
            // counters.
            if (lastAdLoadDate != nowDate || adClickCount < 0 || adShowCount < 0) {
                //重置用户点击和展示计数
                AdCache.setActiveAdClickCount(context, 0)
                AdCache.setActiveAdShowCount(context, 0)
                userTodayAdClick = 0
                userTodayAdShow = 0
            }
            //当天点击或展示超过总配额  则不加载广告
            if (userTodayAdClick >= adClickCount || userTodayAdShow >= adShowCount) {
                SecureLogger.logWithTag("SecureAdLog", "当天展示或点击次数大于云控设定值，不请求广告")
                // -2 signals that the daily cap has been reached.
                listener?.onAdFailedToLoad(pageType, -2)
                return
            }
        }
        // The time is recorded once the request starts, so a later failed load still counts as
        // today's load for the reset.
        ad.loadAd(AdRequest.Builder().build())
        //记录本次广告加载的时间
        AdCache.setLastNativeAdLoadTime(context, System.currentTimeMillis())
    }

    fun showAd(pageType: Int, interactionListener: InteractionListener) {
        // This overwrites the listener for every page type, not only this one.
        this.interactionListener = interactionListener
        SecureLogger.logWithTag("SecureAdLog", "isReady: ${isReady(pageType)} --- pageType:$pageType")
        if (isReady(pageType)) {
            adCache[pageType.toString()]?.interstitialAd?.show()
        }
    }

    fun isReady(pageType: Int): Boolean {
        if (adCache.containsKey(pageType.toString())) {
            // The result is the ad's isLoaded; the throw fires only if the entry vanished between
            // containsKey and the read.
            return adCache[pageType.toString()]?.interstitialAd?.isLoaded
                ?: throw NullPointerException()
        }
        return false
    }
}
