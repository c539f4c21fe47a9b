package kotlin.q

internal open class i_2 : h_2() {
    companion object {
        @JvmStatic
        fun <T> a(): List<T> = s

        @JvmStatic
        fun b(): Nothing {
            throw ArithmeticException("Index overflow has happened.")
        }

        @JvmStatic
        fun <T> a(vararg elements: T): List<T> {
            // With no arguments, the list comes from g_2 instead of being built over the array.
            return if (elements.size > 0) a_2.a(elements) else g_2.a()
        }

        @JvmStatic
        fun <T> List<T>.a(): List<T> {
            // Sizes 0 and 1 are rebuilt through g_2. Larger lists come back as the same instance,
            // not a copy.
            return when (size) {
                0 -> g_2.a()
                1 -> g_2.a(this[0])
                else -> this
            }
        }
    }
}
