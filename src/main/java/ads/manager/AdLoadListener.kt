package ads.manager

/**
 * adInfo is typed Any?, so receivers must cast it to the concrete info class.
 */
interface AdLoadListener {
    fun onAdLoaded(pageType: Int, adInfo: Any?)
    fun onAdFailedToLoad(pageType: Int, errorCode: Int, error: String = "")
}
