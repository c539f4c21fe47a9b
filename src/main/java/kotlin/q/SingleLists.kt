package kotlin.q

internal open class h_2 {
    companion object {
        @JvmStatic
        fun <T> a(element: T): List<T> {
            // The result is immutable, and add, remove or set throws
            // UnsupportedOperationException.
            return java.util.Collections.singletonList(element)
        }
    }
}
