/*
 * Loads one native ad for the request's unit through the Google Mobile Ads AdLoader. On success
 * the ad is wrapped with the request's style, cached in the shared data manager under the unit id,
 * removed from the loading map, and listeners are notified. On failure the loading map is cleared
 * and the error code is reported as text.
 */
package ads.manager

import android.content.Context
import ad.loader.AdRequest as AdUnitRequest
import com.garvira.commonlibrary.util.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import java.util.HashMap

public class AdmobNativeLoader(con: Context, val nativeLoadInfo: AdUnitRequest) : BaseLoader(con, nativeLoadInfo.unit.id) {
    private val adRequests = HashMap<String, Boolean>()

    @Synchronized
    override fun doLoad() {
        Logger.log(tag, "Native Load")
        val id = nativeLoadInfo.unit.id
        val builder: AdLoader.Builder  = AdLoader.Builder(context, id)
        // These callbacks arrive after the network request, so their removeFromLoadingMap normally
        // follows the addToLoadingMap that startLoad runs once doLoad returns.
        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
            val style = nativeLoadInfo.style
            val adInfo = NativeAdInfo(unifiedNativeAd, id, style)
            // This replaces any cached entry for the id, so canLoad finds it until it expires.
            adDataManager.putAdInfo(id, adInfo)
            removeFromLoadingMap()
            AdLoadNotifier.getInstance().notifyLoaded(id)
            Logger.log(tag, "load success" + id)
        })
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                AdLoadNotifier.getInstance().notifyClicked(id)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                removeFromLoadingMap()
                AdLoadNotifier.getInstance().notifyFailed(id, "" + errorCode)
                Logger.log(tag, "load fail   " + id + "  " + errorCode)
            }
        }).build()
        // The result arrives only through the two listeners above.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    companion object {
        var tag = "AdmobNativeLoader"
            private set
    }
}
