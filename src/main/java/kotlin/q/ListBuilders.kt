package kotlin.q

internal open class ListBuilders : SingleLists() {
    companion object {
        @JvmStatic
        fun <T> emptyList(): List<T> = EmptyList

        @JvmStatic
        fun throwIndexOverflow(): Nothing {
            throw ArithmeticException("Index overflow has happened.")
        }

        @JvmStatic
        fun <T> listOf(vararg elements: T): List<T> {
            // With no arguments, the list comes from Lists instead of being built over the array.
            return if (elements.size > 0) ArrayLists.asList(elements) else Lists.emptyList()
        }

        @JvmStatic
        fun <T> List<T>.optimizeReadOnlyList(): List<T> {
            // Sizes 0 and 1 are rebuilt through Lists. Larger lists come back as the same instance,
            // not a copy.
            return when (size) {
                0 -> Lists.emptyList()
                1 -> Lists.listOf(this[0])
                else -> this
            }
        }
    }
}
