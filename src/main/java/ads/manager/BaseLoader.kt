/*
 * Shared load flow for ad loaders keyed by unit id. load rejects an empty id and reports loaded at
 * once when a fresh ad is cached; otherwise it posts startLoad to the main thread. startLoad skips
 * ids already in flight, calls the subclass's doLoad and then marks the id as loading. The loading
 * map and its lock live in the companion, so in-flight tracking is shared by every loader
 * instance, and subclasses must call removeFromLoadingMap when a load ends.
 */
package ads.manager

import android.content.Context
import android.text.TextUtils
import com.garvira.commonlibrary.util.Logger

abstract class BaseLoader(val context: Context, private val id: String) {
    val adDataManager: AdDataManager = AdDataManager.getInstance()

    companion object {
        private val lock = Object()
        private val loadingMap = HashMap<String, BaseLoader>()
    }

    fun isLoading(key: String)  : Boolean{
        synchronized(lock) {
            return loadingMap[key] != null
        }
    }

    fun addToLoadingMap(){
        synchronized(lock) {
            Logger.log("BaseLoader", "addToLoaddingMap")
            loadingMap.put(id, this)
        }
    }

    @Synchronized fun startLoad(){
        if (isLoading(id)) {
            Logger.log("BaseLoader", "inloading return : $id")
            return
        }
        Logger.log("BaseLoader", "startLoad : $id")
        doLoad()
        // The id is marked after doLoad, so a repeat startLoad for the same id is blocked only
        // once doLoad has returned.
        addToLoadingMap()
    }

    abstract fun doLoad()


    fun removeFromLoadingMap(){
        synchronized(lock) {
            Logger.log("BaseLoader", "removeLoaddingMap")
            loadingMap.remove(id)
        }
    }

    fun load(){

        if(TextUtils.isEmpty(id)) {
            AdLoadNotifier.getInstance().notifyFailed(id, "key is null!!!")
            return
        }
        // A fresh cached ad reports loaded and skips the request.
        if (!canLoad(id)) {
            AdLoadNotifier.getInstance().notifyLoaded(id)
            return
        }

        // The load is deferred to the main thread, so the loading check runs later there, not in
        // the caller's thread.
        MainThreadHelper.getInstance().post(Runnable { startLoad() })
    }

    /**
     * Expired entries are removed and destroyed here; a missing or expired entry allows loading.
     */
    @Synchronized fun canLoad(id: String) : Boolean{
        val info = adDataManager.getAdInfo(id)
        if (info != null && info.isExpired()) {
            // removeAdInfo is expected to return the entry just read; if it returns null, this
            // line throws.
            val old = adDataManager.removeAdInfo(id)?: throw NullPointerException()
            old.destroy()
            return true
        }
        return info == null
    }

}
