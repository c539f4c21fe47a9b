/*
 * Loads Facebook native ads, keeps the newest one per page type and places it into an
 * AdContainerLayout. Each loadAd call starts a new SDK load. Its NativeListener wraps the result
 * in a FacebookNativeAdInfo whose style depends on the page type. It stores that info under the
 * page type's string key and reports to the optional listener. showInContainer later inflates the
 * cached ad into the container's native layout, adds the ad options view and removes the entry, so
 * each cached ad is placed once.
 */
package app.cache

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import ad.loader.AdStyle
import ads.manager.ExtendedLoadListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.lanvarix.R
import com.ui.AdContainerLayout
import app.layout.AdLayoutProvider
import app.layout.ConnectedLayoutProvider

object FacebookNativeAdProvider {

    private val adCache = HashMap<String, FacebookNativeAdInfo>()

    private fun resolveStyle(pageType: Int): AdStyle {
        return when(pageType) {
            // Page types 1 and 5 use ConnectedLayoutProvider; every other value, including 0, uses
            // AdLayoutProvider.
            1, 5 -> ConnectedLayoutProvider()
            else -> AdLayoutProvider()
        }
    }

    fun isReady(pageType: Int): Boolean {
        val cachedAd = adCache[pageType.toString()] ?: return false
        // Readiness here depends on the cached info's expiry, not on the SDK's loaded state.
        return !cachedAd.isExpired()
    }

    fun loadAd(context: Context, pageType: Int, placementId: String, listener: ExtendedLoadListener?)  {
        val nativeAd = NativeAd(context, placementId)
        nativeAd.setAdListener(NativeListener(listener, pageType, nativeAd, placementId))
        nativeAd.loadAd()
    }

    class NativeListener(
        private val listener: ExtendedLoadListener?,
        private val pageType: Int,
        private val nativeAd: NativeAd,
        private val placementId: String
    ) : NativeAdListener {

        override fun onAdLoaded(ad: Ad?) {
            val cachedAd = FacebookNativeAdInfo(nativeAd, placementId, resolveStyle(pageType))
            // put returns the entry it replaced, and that entry is destroyed, so only the newest
            // ad per page type stays alive.
            adCache.put(pageType.toString(), cachedAd)?.destroy()
            this.listener?.onAdLoaded(pageType, cachedAd)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            this.listener?.onAdFailedToLoad(pageType, adError!!.errorCode, adError.errorMessage.toString())
        }

        override fun onAdClicked(ad: Ad?) {
        }

        override fun onLoggingImpression(ad: Ad?) {
        }

        override fun onMediaDownloaded(ad: Ad?) {
        }
    }

    fun showInContainer(adContainer: AdContainerLayout, pageType: Int) {
        // Container slot 1 must be a NativeAdLayout or the cast throws, and the cast runs before
        // the readiness check.
        val facebookNativeLayout = adContainer.getAdContainer(1) as NativeAdLayout
        if (!isReady(pageType)) return
        // Page type 0 stretches the native layout to the parent's full height.
        if(pageType == 0) {
            val layoutParams = facebookNativeLayout.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            facebookNativeLayout.layoutParams = layoutParams
        }
        // An already visible layout is treated as holding an ad, so nothing is added and the
        // cached ad stays for a later call.
        if(facebookNativeLayout.visibility == View.VISIBLE) return

        val cachedAd = adCache[pageType.toString()] ?: return
        val createdView = cachedAd.createView(adContainer.context) ?: return
        facebookNativeLayout.visibility = View.VISIBLE
        facebookNativeLayout.addView(createdView)
        val adChoicesContainer = adContainer.findViewById<View>(R.id.ad_choices_container) as LinearLayout
        val adOptionsView = AdOptionsView(adContainer.context, cachedAd.nativeAd, facebookNativeLayout)
        // Clearing first keeps a single options view in the choices container.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        // Removed without being destroyed, since the ad stays registered with the view now on
        // screen.
        adCache.remove(pageType.toString())
    }

}
