package ad

/**
 * Screens that show unit-keyed ads register here to hear of their loads (AdLoadNotifier) while
 * they live.
 */
object AdLifecycle {
    interface Callback {
        fun onEvent(event: String?, type: String?)
        fun onSuccess(type: String?)
        fun onFailure(type: String?)
    }

    private val callbacks = ArrayList<Callback>()

    @Synchronized fun register(callback: Callback) {
        // Registering twice keeps one entry, so each event reaches a callback once.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @Synchronized fun unregister(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * A copy, so callbacks may unregister while being notified.
     */
    @Synchronized fun callbacks(): List<Callback> = ArrayList(callbacks)
}
