package kotlin.q

/**
 * Adds no members; MapUtils reaches MapUtilsRoot through it.
 */
internal open class MapUtilsBase : MapUtilsRoot()
