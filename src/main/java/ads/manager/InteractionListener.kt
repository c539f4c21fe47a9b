/*
 * Receives show, click and close events for an ad's page type.
 */
package ads.manager

interface InteractionListener {
    fun onAdShown(pageType: Int)
    fun onAdClicked(pageType: Int)
    fun onAdClosed(pageType: Int)
}
