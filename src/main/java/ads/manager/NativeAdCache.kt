/*
 * Loads Google native ads per page type and keeps at most one loaded ad per page in memory. It
 * places that ad into a container and drops it from memory once shown. loadAd answers from the
 * cache when an unexpired ad exists. Otherwise it checks daily click and show caps from AdCache
 * before sending a request. Clicks are counted by the AdListener and shows by showAd. Both
 * counters reset when the last request fell on another calendar day.
 */
package ads.manager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.layout.AdLayoutProvider
import app.layout.ConnectedLayoutProvider
import com.garvira.commonlibrary.util.Logger
import app.prefs.AdCache
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.SecureLogger
import ad.loader.AdRequest as AdUnitRequest
import ad.loader.AdUnit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

object NativeAdCache {

    /**
     * Keyed by pageType.toString(); holds the single pending ad for each page.
     */
    private val adCache: HashMap<String, NativeAdInfo> = HashMap()

    fun loadAd(context: Context, pageType: Int, placementId: String, listener: ExtendedLoadListener?) {
        val source = buildAdSource(pageType, placementId)

        // A cache hit returns without a network request and without touching the counters or the
        // last load time.
        if (isAdReady(pageType)) {
            listener?.onAdLoaded(pageType, adCache[pageType.toString()]!!)
            return
        }

        val adId = source.unit.id

        // Error code -1 means no unit id; -2 below means a daily cap was reached.
        if (adId.isEmpty()) {
            listener?.onAdFailedToLoad(pageType, -1)
            return
        }

        val builder = AdLoader.Builder(context, adId)

        builder.forUnifiedNativeAd { unifiedNativeAd ->
            val adInfo = NativeAdInfo(unifiedNativeAd, adId, source.style);
            // put returns the ad previously stored for this page, which is destroyed so a replaced
            // ad releases its resources; null when there was none.
            adCache.put(pageType.toString(), adInfo)?.destroy()
            listener?.onAdLoaded(pageType, adInfo)
        }
        val googleAdListener = object : AdListener() {
            // Each click raises the persisted click count that the cap check below compares with
            // the configured limit.
            override fun onAdClicked() {
                listener?.onAdReady(pageType)
                val clickCount = AdCache.getActiveAdClickCount(context)
                AdCache.setActiveAdClickCount(context, clickCount + 1)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                listener?.onAdFailedToLoad(pageType, errorCode)
            }
        }

        val adLoader = builder.withAdListener(googleAdListener)
            .build()
        var realAdClick = AdCache.getActiveAdClickCount(context)
        var realAdShow = AdCache.getActiveAdShowCount(context)

        val adClickCount = AdCache.getAdClickCount(context)
        val adShowCount = AdCache.getAdShowCount(context)
        Logger.log("SecureAdLog", AdConfigManager.getPageName(pageType)+" 云控广告点击次数: $adClickCount --实际广告点击次数: $realAdClick -- " +
                "云控广告展示次数: $adShowCount -- 实际广告展示次数: $realAdShow")
        // A negative configured limit turns the caps off: with adClickCount -1 this block is
        // skipped and the request is always sent.
        if (adClickCount >= 0 && adShowCount >= 0) {
            // Both dates are formatted to a calendar day in the default time zone. If the last
            // request was on an earlier day, the counters are reset to 0 before the cap check.
            val lastLoadTime = Date(AdCache.getLastNativeAdLoadTime(context))
            val nativeAdFormat = SimpleDateFormat("yyy-MM-dd")
            val lastAdLoadDate = nativeAdFormat.format(lastLoadTime)
            val nowDate = nativeAdFormat.format(Date())
            Logger.log("SecureAd","是否是当天: ${(lastAdLoadDate == nowDate)}")
            if (lastAdLoadDate != nowDate || adClickCount < 0 || adShowCount < 0) {//是否是当天
                AdCache.setActiveAdClickCount(context,0)
                AdCache.setActiveAdShowCount(context,0)
                realAdClick = 0
                realAdShow = 0
            }
            // With limits of 5 clicks and 5 shows, 5 real clicks block the request with -2, while
            // 2 clicks and 3 shows let it through. A limit of 0 blocks every request.
            if (realAdClick >= adClickCount || realAdShow >= adShowCount) {
                SecureLogger.logWithTag("SecureAdLog","当天展示或点击次数大于云控设定值，不请求广告")
                listener?.onAdFailedToLoad(pageType, -2)
                return
            }
        }

        adLoader.loadAd(AdRequest.Builder().build())
        // Set only when a request is actually sent, so blocked or cached calls do not move the day
        // used for the reset.
        AdCache.setLastNativeAdLoadTime(context,System.currentTimeMillis())
    }

    private fun buildAdSource(pageType: Int, adId: String): AdUnitRequest {
        // result pages use the connected layout
        val layout = when (pageType){
            // Page types 1 and 5 get ConnectedLayoutProvider, all others AdLayoutProvider.
            1, 5 -> ConnectedLayoutProvider()
            else -> AdLayoutProvider()
        }

        return AdUnitRequest(
            AdUnit(adId),
            layout)
    }

    fun isAdReady(pageType: Int): Boolean {
        val info = adCache[pageType.toString()]
        // An expired ad counts as not ready but stays in the map until a new load replaces and
        // destroys it.
        return info != null && !info.isExpired()
    }

    fun showAd(adContainer: ViewGroup, pageType: Int) {
        if (!isAdReady(pageType))
            return

        // Cleared before the view is built, so a failed createView leaves the container empty.
        adContainer.removeAllViews()

        val adInfo = adCache[pageType.toString()]
        val adView = adInfo?.createView(adContainer.context)
        if (adView == null){
            adCache.remove(pageType.toString())?.destroy()
            return
        }
        adContainer.visibility = View.VISIBLE
        adContainer.addView(adView)
        // Removed without destroy because its view is now on screen; the show count then rises for
        // the daily cap.
        adCache.remove(pageType.toString())
        AdCache.setActiveAdShowCount(AppContext.application,AdCache.getActiveAdShowCount(AppContext.application)+1)
    }
}
