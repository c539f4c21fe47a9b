package ad.loader

/**
 * Maps an ad platform (0 AdMob, 1 and 2 Facebook) to the layout its native ad is inflated into.
 */
interface AdStyle {
    fun resolveStyle(platform: Int): Int
}
