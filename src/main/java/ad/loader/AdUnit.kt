/*
 * Holds an ad unit id with an enabled flag that starts false.
 */
package ad.loader

class AdUnit(val id: String) {
    var enabled = false
}
