package kotlin.q

import java.util.LinkedHashSet

internal open class d0 : c0() {
    companion object {
        /**
         * Returns a set of the given elements, keeping their order.
         */
        @JvmStatic
        fun <T> a(vararg elements: T): Set<T> {
            // The capacity fits every element without rehashing. LinkedHashSet keeps first-seen
            // order and drops duplicates.
            val set = LinkedHashSet<T>(z.a(elements.size))
            e_2.a(elements, set)
            return set
        }
    }
}
