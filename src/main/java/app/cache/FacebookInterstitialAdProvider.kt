/*
 * Loads, caches and shows Facebook interstitial ads, one per page type, keyed by the page type's
 * decimal string. loadAd either answers at once from a ready cached ad or starts a fresh load. In
 * a fresh load, the InterstitialListener stores the ad in adCache and reports it. show then
 * displays the cached ad and drops it from the cache, so each loaded ad is shown at most once.
 * Display callbacks go to the single interactionListener set by the latest show call.
 */
package app.cache

import android.content.Context
import ads.manager.AdLoadListener
import ads.manager.InteractionListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.garvira.commonlibrary.util.SecureLogger

object FacebookInterstitialAdProvider {

    /**
     * Shared by every InterstitialListener and replaced on each show call, so clicks, shows and
     * closes go to whichever listener was passed most recently.
     */
    private var interactionListener: InteractionListener? = null
    private val adCache = HashMap<String, FacebookInterstitialAdInfo>()

    fun isReady(pageType: Int) : Boolean {
        if(!adCache.containsKey(pageType.toString())) return false
        val interstitialAd = adCache[pageType.toString()]?.interstitialAd ?: return false
        // A cached entry counts only while the SDK reports it loaded and not invalidated; if page
        // type 3's ad became invalidated, this returns false and loadAd starts a new load.
        return interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated
    }

    fun loadAd(context: Context, pageType: Int, placementId: String, listener: AdLoadListener) {
        // An empty placement id fails at once with code -1, and no SDK object is created.
        if(placementId.isEmpty()) {
            listener.onAdFailedToLoad(pageType, -1)
            return
        }
        // A ready cached ad is handed back without starting another request.
        if(isReady(pageType)) {
            listener.onAdLoaded(pageType, adCache[pageType.toString()])
            return
        }
        val interstitialAd = InterstitialAd(context, placementId)
        interstitialAd.setAdListener(InterstitialListener(pageType, listener, interstitialAd, placementId))
        interstitialAd.loadAd()
    }

    fun show(pageType: Int, interactionListener: InteractionListener) {
        this.interactionListener = interactionListener
        SecureLogger.logWithTag("SecureAdLog", "isReady: ${isReady(pageType)} --- pageType:$pageType")
        if(isReady(pageType)) {
            adCache[pageType.toString()]?.interstitialAd?.show()
            // Because the entry is removed here, a second show for the same page type does nothing
            // until loadAd caches another ad.
            adCache.remove(pageType.toString())
        }
    }

    class InterstitialListener(
        private val pageType: Int,
        private val listener: AdLoadListener,
        private val interstitialAd: InterstitialAd,
        private val placementId: String
    ) : InterstitialAdListener {

        override fun onAdClicked(ad: Ad?) {
            interactionListener?.onAdClicked(pageType)
        }

        override fun onAdLoaded(ad: Ad?) {
            val cachedAd = FacebookInterstitialAdInfo(interstitialAd, placementId)
            // Stored under the same string key that isReady and show look up.
            adCache[pageType.toString()] = cachedAd
            this.listener.onAdLoaded(pageType, cachedAd)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            this.listener.onAdFailedToLoad(pageType, adError!!.errorCode, adError.errorMessage)
            interstitialAd.destroy()
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            interactionListener?.onAdClosed(pageType)
            // The ad is destroyed on dismissal, after show has already removed its cache entry;
            // onError likewise destroys an ad whose load failed.
            interstitialAd.destroy()
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
            interactionListener?.onAdShown(pageType)
        }

        override fun onLoggingImpression(ad: Ad?) {
        }

    }
}
