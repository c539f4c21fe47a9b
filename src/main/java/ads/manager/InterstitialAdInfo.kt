/*
 * Holds a loaded interstitial for caching; its destroy releases nothing.
 */
package ads.manager

import com.google.android.gms.ads.InterstitialAd

public class InterstitialAdInfo(val interstitialAd: InterstitialAd, key: String) : AdInfo(key){

    override fun destroy() {
    }

}
