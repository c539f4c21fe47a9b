package kotlin.q

internal open class ArrayViews : ArraysUtilJVM() {
    companion object {
        /**
         * Returns a fixed-size list view of this array.
         */
        @JvmStatic
        fun <T> Array<out T>.asListView(): List<T> {
            // As a view it reflects later writes to the array; adding or removing elements is not
            // supported.
            return ArraysUtilJVM.asList(this)
        }
    }
}
