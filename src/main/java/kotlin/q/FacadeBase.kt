package kotlin.q

/**
 * Adds no members; z reaches x through it.
 */
internal open class y : x()
