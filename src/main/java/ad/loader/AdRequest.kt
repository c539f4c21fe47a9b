package ad.loader

/**
 * Holds the unit and the style passed in, unchanged.
 */
class AdRequest(uAdid: AdUnit, style: AdStyle) {
    val unit: AdUnit = uAdid
    val style: AdStyle = style
}
