package kotlin.q

import java.util.LinkedHashMap

internal open class MapUtils : MapUtilsBase() {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

        /**
         * Returns a read-only map with the specified contents, given as a list of pairs
         * where the first value is the key and the second is the value.
         *
         * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
         *
         * Entries of the map are iterated in the order they were specified.
         */
        @JvmStatic
        fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> {
            // An empty argument list returns the shared EmptyMap without allocating.
            return if (pairs.size > 0) pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMap()
        }

        /**
         * Initial capacity of a hash map expected to hold [expectedSize] entries.
         */
        @JvmStatic
        fun mapCapacity(expectedSize: Int): Int {
            return when {
                // Small sizes get one spare slot: 0 gives 1 and 2 gives 3.
                expectedSize < 3 -> expectedSize + 1
                // This adds a third for the 0.75 load factor. For example, 6 gives 8 and 12 gives
                // 16, and 12 entries in 16 slots just avoid a resize. From 1073741824 upward the
                // result is pinned at Int.MAX_VALUE.
                expectedSize < 1073741824 -> expectedSize + expectedSize / 3
                else -> Int.MAX_VALUE
            }
        }

        /** Puts all the given [pairs] into this [MutableMap]. */
        @JvmStatic
        fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out Pair<K, V>>) {
            // Later pairs overwrite earlier ones with the same key, so the last value wins.
            pairs.forEach { pair ->
                put(pair.first, pair.second)
            }
        }

        /** Puts all pairs of this array into [destination] and returns it. */
        @JvmStatic
        fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMap(destination: M): M {
            destination.putAll(this)
            return destination
        }
    }
}
