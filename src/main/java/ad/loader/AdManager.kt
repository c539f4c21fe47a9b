/*
 * Caches loaded native ads and interstitial ads in two maps keyed by the page number as a string,
 * and loads them by walking a configured ID list one entry at a time. loadAd and
 * loadAdWithCallback fetch the list from AdConfigManager, clear the page's cancel flag, and hand
 * off to a private try method. That method requests the head ID from AdMob for platform 0 or
 * Facebook for 1 and 2, and each failure drops the head and recurses on the rest. showAd and
 * setInteractionListener display a stored result through its provider and then remove it.
 */
package ad.loader

import android.content.Context
import app.adconfig.AdIdBean
import com.garvira.commonlibrary.util.SecureLogger
import com.ui.AdContainerLayout
import app.cache.FacebookInterstitialAdInfo
import app.cache.FacebookInterstitialAdProvider
import app.cache.FacebookNativeAdInfo
import app.cache.FacebookNativeAdProvider
import ads.manager.AdConfigManager
import ads.manager.AdLoadListener
import ads.manager.ExtendedLoadListener
import ads.manager.InteractionListener
import ads.manager.InterstitialAdInfo
import ads.manager.InterstitialAdManager
import ads.manager.NativeAdCache
import ads.manager.NativeAdInfo

/**
 * 广告加载工具类
 */
object AdManager {
    // 已加载的广告缓存
    private val loadedAds = HashMap<String, Any>()
    // 互动广告初始化缓存
    private val interactionAds = HashMap<String, Any>()
    // 是否取消请求广告
    private val cancelFlags: HashMap<String, Boolean> = HashMap()

    /**
     * 判断当前页面互动广告是否就绪
     * @param pageType 广告位
     */
    fun isInteractionReady(pageType: Int): Boolean {
        // Only InterstitialAdInfo and FacebookInterstitialAdInfo entries are checked with their
        // provider; any other cached type counts as not ready.
        return interactionAds.containsKey(pageType.toString()) && interactionAds[pageType.toString()] != null && when (interactionAds[pageType.toString()]) {
            is InterstitialAdInfo -> {
                InterstitialAdManager.isReady(pageType)
            }
            is FacebookInterstitialAdInfo -> {
                FacebookInterstitialAdProvider.isReady(pageType)
            }
            else -> {
                false
            }
        }
    }

    /**
     * 判断当前页面广告是否就绪
     * @param pageType 广告位
     */
    fun isAdReady(pageType: Int): Boolean {
        // A cached entry counts only if it is a NativeAdInfo or FacebookNativeAdInfo and its
        // provider also reports ready; otherwise the page is loaded again.
        return loadedAds.containsKey(pageType.toString()) && loadedAds[pageType.toString()] != null && when (loadedAds[pageType.toString()]) {
            is NativeAdInfo -> {
                NativeAdCache.isAdReady(pageType)
            }
            is FacebookNativeAdInfo -> {
                FacebookNativeAdProvider.isReady(pageType)
            }
            else -> {
                false
            }
        }
    }

    /**
     * 加载广告
     * @param context
     * @param pageType 广告位置
     * @param callback 广告状态回调
     */
    fun loadAd(context: Context, pageType: Int, callback: ExtendedLoadListener?) {
        // A cached native ad whose provider still reports ready is returned at once, without
        // onAdReady and without touching the cancel flag.
        if (isAdReady(pageType)) {
            val adInfo = loadedAds[pageType.toString()]
            if (adInfo != null) {
                callback?.onAdLoaded(pageType, adInfo)
                return
            }
        }
        // The retry chain removes entries from this list in place with removeAt(0) as IDs fail.
        val adIdList = AdConfigManager.loadAds(pageType)
        if (adIdList != null && adIdList.isNotEmpty()) {
            // Resetting the flag here is what lets tryLoadAds read it with !!, and it clears a
            // cancel left over from an earlier request.
            cancelFlags[pageType.toString()] = false
            tryLoadAds(context, pageType, adIdList, callback)
        } else {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 获取广告ID失败1")
            callback?.onAdFailedToLoad(pageType, -1, "获取广告ID失败")
        }
    }

    /**
     * 尝试加载广告
     * @param pageType 广告位
     * @param adIdList 广告ID列表
     * @param callback 广告状态回调
     */
    private fun tryLoadAds(
        context: Context,
        pageType: Int,
        adIdList: MutableList<AdIdBean>,
        callback: ExtendedLoadListener?
    ) {
        // The listener reads platformName when it fires, so it logs AdMob or Facebook only if the
        // callback arrives after the assignment that follows the provider's loadAd call; a
        // callback made during that call logs an empty name.
        var platformName = ""
        val loadListener = object : ExtendedLoadListener {
            override fun onAdReady(pageType: Int) {
                callback?.onAdReady(pageType)
            }

            override fun onAdLoaded(pageType: Int, adInfo: Any) {
                SecureLogger.logWithTag("SecureAdLog", platformName + " " + AdConfigManager.getPageName(pageType) + " 广告加载成功")
                // Stored here so isAdReady and showAd can find it; it stays until showAd removes
                // it.
                loadedAds[pageType.toString()] = adInfo
                callback?.onAdLoaded(pageType, adInfo)
            }

            override fun onAdFailedToLoad(pageType: Int, errorCode: Int, errorMsg: String) {
                SecureLogger.logDebugWithTag("SecureAdLog", platformName + " " + AdConfigManager.getPageName(pageType) +
                        " 广告请求失败，errorCode: " + errorCode + " -- errorMsg: -- " + errorMsg + " 移除当前ID，并请求下一个ID")
                // The list is never empty when an ID is requested, so this branch normally removes
                // the failed head. For example, with two IDs the first failure removes it and
                // requests the second. The second failure empties the list, so the recursion ends
                // in the all-failed report with code -1 instead of the provider's code.
                if (adIdList.size <= 0) {
                    callback?.onAdFailedToLoad(pageType, errorCode, errorMsg)
                } else {
                    adIdList.removeAt(0)
                    tryLoadAds(context, pageType, adIdList, callback)
                }
            }

        }
        // Checked before every attempt, so a cancel stops the chain at the next ID but not a
        // request already sent to a provider.
        if (cancelFlags[pageType.toString()]!!) {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 当前广告请求被取消")
            callback?.onAdFailedToLoad(pageType, -1)
            return
        }
        if (adIdList.size <= 0) {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 所有ID都失败了")
            callback?.onAdFailedToLoad(pageType, -1)
            return
        }
        val adIdBean = adIdList[0]
        // Choose the ID field for the platform and write it back into the bean. For example,
        // platform 1 with a null facebookId yields an empty string and fails the check below, and
        // any other platform also yields an empty string.
        adIdBean.placementId = when (adIdBean.platform) {
            0 -> adIdBean.adMobId
            1, 2 -> adIdBean.facebookId
            else -> ""
        } ?: ""
        // An empty ID ends the whole chain here rather than moving on to the next entry.
        if (adIdBean.placementId.isNullOrEmpty()) {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 配置的广告ID为空")
            callback?.onAdFailedToLoad(pageType, -1)
            return
        }
        SecureLogger.logWithTag("SecureAdLog", "开始请求 " + AdConfigManager.getPageName(pageType) + " 广告ID信息: --> " + adIdList + " -- 即将请求ID信息: --> " + adIdBean)
        when (adIdBean.platform) {
            0 -> {
                NativeAdCache.loadAd(context, pageType, adIdBean.placementId, loadListener)
                platformName = "AdMob"
            }
            1, 2 -> {
                FacebookNativeAdProvider.loadAd(context, pageType, adIdBean.placementId, loadListener)
                platformName = "Facebook"
            }
            else -> {
                throw RuntimeException(AdConfigManager.getPageName(pageType) + " 没有当前平台配置，Platform Id : " + adIdBean.platform + "，请检查广告ID配置是否正确")
            }
        }
    }

    /**
     * 显示广告
     * @param pageType 广告位置
     * @param adContainer 广告父容器
     */
    fun showAd(adContainer: AdContainerLayout, pageType: Int) {
        // Nothing is shown and the cache is kept when the ad is missing or its provider is no
        // longer ready.
        if (!isAdReady(pageType)) {
            return
        }
        when (loadedAds[pageType.toString()]) {
            is NativeAdInfo -> {
                NativeAdCache.showAd(adContainer, pageType)
            }
            is FacebookNativeAdInfo -> {
                FacebookNativeAdProvider.showInContainer(adContainer, pageType)
            }
        }
        // 移除缓存
        loadedAds.remove(pageType.toString())
        // Page 0 is loaded again right after each show, with no callback, so the result only lands
        // in loadedAds for the next showAd.
        if (pageType == 0) {
            loadAd(adContainer.context, pageType, null)
        }
    }

    /**
     * 取消当前页面广告请求
     * @param pageType 页面类型
     */
    fun cancelRequest(pageType: Int) {
        // The flag stays true until the next loadAd or loadAdWithCallback for this page sets it
        // back to false.
        cancelFlags[pageType.toString()] = true
    }

    /**
     * 尝试加载广告（带参数回调）
     * @param pageType 广告位
     * @param adIdList 广告ID列表
     * @param callback 广告状态回调
     */
    private fun tryLoadAdsWithCallback(
        context: Context,
        pageType: Int,
        adIdList: MutableList<AdIdBean>,
        callback: AdLoadListener?
    ) {
        // As in tryLoadAds, platformName is set only after the provider's loadAd call returns.
        var platformName = ""
        val loadListener = object : AdLoadListener {
            override fun onAdLoaded(pageType: Int, ad: Any?) {
                if (ad != null) {
                    SecureLogger.logWithTag("SecureAdLog", platformName + " " + AdConfigManager.getPageName(pageType) + " 广告加载成功")
                    // Stored for isInteractionReady and setInteractionListener, which removes it
                    // after showing.
                    interactionAds[pageType.toString()] = ad
                    callback?.onAdLoaded(pageType, ad)
                } else {
                    // A null ad is treated as a failure, so it drops the current ID and tries the
                    // next one.
                    onAdFailedToLoad(pageType, -1, "广告为null")
                }
            }

            override fun onAdFailedToLoad(pageType: Int, errorCode: Int, errorMsg: String) {
                SecureLogger.logDebugWithTag("SecureAdLog", platformName + " " + AdConfigManager.getPageName(pageType) +
                        " 广告请求失败，errorCode: " + errorCode + " -- errorMsg: -- " + errorMsg + " 移除当前ID，并请求下一个ID")
                if (adIdList.size <= 0) {
                    callback?.onAdFailedToLoad(pageType, errorCode, errorMsg)
                } else {
                    adIdList.removeAt(0)
                    tryLoadAdsWithCallback(context, pageType, adIdList, callback)
                }
            }
        }
        // loadAdWithCallback sets this flag before the first call, so the !! holds on every step
        // of the chain.
        if (cancelFlags[pageType.toString()]!!) {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 当前广告请求被取消")
            callback?.onAdFailedToLoad(pageType, -1)
            return
        }
        if (adIdList.size <= 0) {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 所有ID都失败了")
            callback?.onAdFailedToLoad(pageType, -1)
            return
        }
        val adIdBean = adIdList[0]
        // Same ID choice as in tryLoadAds: the AdMob ID for 0, the Facebook ID for 1 and 2, and an
        // empty string otherwise.
        adIdBean.placementId = when (adIdBean.platform) {
            0 -> adIdBean.adMobId
            1, 2 -> adIdBean.facebookId
            else -> ""
        } ?: ""
        if (adIdBean.placementId.isNullOrEmpty()) {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 配置的广告ID为空")
            callback?.onAdFailedToLoad(pageType, -1)
            return
        }
        SecureLogger.logWithTag("SecureAdLog", "开始请求 " + AdConfigManager.getPageName(pageType) + " 广告ID信息: --> " + adIdList + " -- 即将请求ID信息: --> " + adIdBean)
        when (adIdBean.platform) {
            0 -> {
                InterstitialAdManager.loadAd(context, pageType, adIdBean.placementId, loadListener)
                platformName = "AdMob"
            }
            1, 2 -> {
                FacebookInterstitialAdProvider.loadAd(context, pageType, adIdBean.placementId, loadListener)
                platformName = "Facebook"
            }
            else -> {
                throw RuntimeException(AdConfigManager.getPageName(pageType) + " 没有当前平台配置，Platform Id : " + adIdBean.platform + "，请检查广告ID配置是否正确")
            }
        }
    }

    /**
     * 加载广告（带参数回调）
     * @param pageType 广告位置
     * @param callback 广告状态回调
     */
    fun loadAdWithCallback(context: Context, pageType: Int, callback: AdLoadListener?) {
        // Unlike loadAd there is no ready check, so a new request starts even when an interstitial
        // is already cached for this page.
        val adIdList = AdConfigManager.loadAds(pageType)
        if (adIdList != null && adIdList.isNotEmpty()) {
            cancelFlags[pageType.toString()] = false
            tryLoadAdsWithCallback(context, pageType, adIdList, callback)
        } else {
            SecureLogger.logWithTag("SecureAdLog", AdConfigManager.getPageName(pageType) + " 获取广告ID失败1")
            callback?.onAdFailedToLoad(pageType, -1, "获取广告ID失败")
        }
    }

    /**
     * 设置广告互动反馈
     * @param pageType 广告位
     * @param interactionListener 广告互动反馈回调
     */
    fun setInteractionListener(
        pageType: Int,
        interactionListener: InteractionListener
    ) {
        // Shows the cached interstitial and routes its events to interactionListener, returning
        // without showing when none is ready.
        if (!isInteractionReady(pageType)) {
            return
        }
        // Forwards each of the three events unchanged to the caller's listener.
        val listener = object : InteractionListener {
            override fun onAdShown(pageType: Int) {
                interactionListener.onAdShown(pageType)
            }

            override fun onAdClicked(pageType: Int) {
                interactionListener.onAdClicked(pageType)
            }

            override fun onAdClosed(pageType: Int) {
                interactionListener.onAdClosed(pageType)
            }

        }
        // The entry is removed right after the show call, so a later call returns early until
        // loadAdWithCallback stores a new ad.
        when (interactionAds[pageType.toString()]) {
            is InterstitialAdInfo -> {
                InterstitialAdManager.showAd(pageType, listener)
            }
            is FacebookInterstitialAdInfo -> {
                FacebookInterstitialAdProvider.show(pageType, listener)
            }
        }
        // 移除缓存
        interactionAds.remove(pageType.toString())
    }
}
