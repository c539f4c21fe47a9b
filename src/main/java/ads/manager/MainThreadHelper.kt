/*
 * A lazily created singleton that posts runnables to the main looper; getInstance is synchronized,
 * so concurrent first calls create only one instance.
 */
package ads.manager

import android.os.Handler
import android.os.Looper

class MainThreadHelper {
    private val mainHandler = Handler(Looper.getMainLooper())
    fun post(run: Runnable) {
        mainHandler.post(run)
    }
    companion object {
        private var instance: MainThreadHelper? = null
        @Synchronized
        fun getInstance(): MainThreadHelper {
            if (null == instance) {
                instance = MainThreadHelper()
            }
            return instance!!
        }
    }
}
