/*
 * Builds a one-element immutable list through Collections.singletonList.
 */
package kotlin.q

internal open class SingleLists {
    companion object {
        @JvmStatic
        fun <T> listOf(element: T): List<T> {
            return java.util.Collections.singletonList(element)
        }
    }
}
