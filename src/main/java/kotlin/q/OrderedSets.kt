package kotlin.q

import java.util.LinkedHashSet

internal open class OrderedSets : OrderedSetsBase() {
    companion object {
        /**
         * Returns a set of the given elements, keeping their order.
         */
        @JvmStatic
        fun <T> linkedSetOf(vararg elements: T): Set<T> {
            // The capacity fits every element without rehashing. LinkedHashSet keeps first-seen
            // order and drops duplicates.
            val set = LinkedHashSet<T>(MapUtils.mapCapacity(elements.size))
            ArrayCollections.toCollection(elements, set)
            return set
        }
    }
}
