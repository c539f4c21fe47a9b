/*
 * Pairs an AdUnit with an AdStyle as two read-only properties.
 */
package ad.loader

class AdRequest(unit: AdUnit, style: AdStyle) {
    val unit: AdUnit = unit
    val style: AdStyle = style
}
