package ads.manager

/**
 * Each callback carries the page type the request was made for.
 */
interface ExtendedLoadListener {
    /**
     * Invoked when an ad is ready.
     */
    fun onAdReady(pageType: Int)

    /**
     * Invoked when failed to load ad.
     */
    fun onAdFailedToLoad(pageType: Int, errorCode: Int, error: String = "")

    /**
     * Invoked when ad is loaded
     */
    fun onAdLoaded(pageType: Int, adInfo: Any)
}
