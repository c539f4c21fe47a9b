package ads.manager

import ad.AdLifecycle

/**
 * Tells the registered AdLifecycle callbacks how a unit id's load went, on the caller's thread.
 */
class AdLoadNotifier private constructor() {
    fun notifyLoaded(id: String) {
        // A snapshot: a callback unregistering mid-delivery still gets this event.
        AdLifecycle.callbacks().forEach { it.onSuccess(id) }
    }

    fun notifyFailed(id: String, msg: String) {
        AdLifecycle.callbacks().forEach { it.onFailure(id) }
    }

    fun notifyClicked(id: String) {
        // Reported as onEvent with the name "click" and the unit id.
        AdLifecycle.callbacks().forEach { it.onEvent("click", id) }
    }

    companion object {
        private val instance = AdLoadNotifier()

        fun getInstance(): AdLoadNotifier = instance
    }
}
