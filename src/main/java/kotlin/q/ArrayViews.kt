package kotlin.q

internal open class d_2 : c_2() {
    companion object {
        /**
         * Returns a fixed-size list view of this array.
         */
        @JvmStatic
        fun <T> Array<out T>.a(): List<T> {
            // As a view it reflects later writes to the array; adding or removing elements is not
            // supported.
            return c_2.asList(this)
        }
    }
}
