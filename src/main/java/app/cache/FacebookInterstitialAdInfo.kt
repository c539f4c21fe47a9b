/*
 * Pairs a Facebook interstitial ad with its key and destroys it on request.
 */
package app.cache

import ads.manager.AdInfo
import com.facebook.ads.InterstitialAd

class FacebookInterstitialAdInfo(val interstitialAd: InterstitialAd, adKey: String) : AdInfo(adKey) {

    override fun destroy() {
        interstitialAd.destroy()
    }

}
