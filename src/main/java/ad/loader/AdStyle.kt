package ad.loader

/**
 * Maps a page type to a style value.
 */
interface AdStyle {
    fun resolveStyle(pageType: Int): Int
}
