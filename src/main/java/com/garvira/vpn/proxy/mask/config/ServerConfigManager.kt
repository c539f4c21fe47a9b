/*
 * Coordinates per-type config loading across threads. fetchServerConfig consults a small per-type
 * state machine. dispatchFetch runs ServerConfigLoader on a background executor, keeps the result
 * in an in-memory map and notifies registered listeners on the main thread. Listeners get
 * onFetchStarted first and later onConfigLoaded, whose entry may be null.
 */
package com.garvira.vpn.proxy.mask.config

import android.os.Handler
import android.os.Looper
import com.garvira.commonlibrary.util.Logger
import com.valdetor.lib.entry.ServerConfigEntry
import com.garvira.commonlibrary.AppContext
import ext.async.lib.BackgroundExecutor
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ServerConfigManager {

    interface ConfigListener {
        fun onFetchStarted(serverType: Int)
        fun onConfigLoaded(serverType: Int, entry: ServerConfigEntry?)
    }

    /**
     * The state is READY while a background load runs and FETCHING after it finishes. IDLE means
     * no load has been dispatched since startup or since the last reset.
     */
    class ServerState(private var state: Int = IDLE) {

        fun isIdle(): Boolean = state == IDLE
        fun isReady(): Boolean = state == READY

        fun markReady() {
            state = READY
        }

        fun markFetching() {
            state = FETCHING
        }

        fun markIdle() {
            state = IDLE
        }

        companion object {
            private const val IDLE = 0
            private const val READY = 1
            private const val FETCHING = 2
        }
    }

    companion object {
        private var TAG = "ServerConfigManager"

        // 缓存内存的服务器配置
        val memoryServers: MutableMap<Int, ServerConfigEntry?> = Collections.synchronizedMap(mutableMapOf())

        val listeners = ArrayList<ConfigListener>()

        // 各服务器类型的请求状态
        val states: ConcurrentHashMap<Int, ServerState> = ConcurrentHashMap<Int, ServerState>(4).apply {
            put(3, ServerState())
            put(4, ServerState())
            put(2, ServerState())
            put(1, ServerState())
        }

        fun isStateReady(serverType: Int): Boolean {
            return states[serverType]!!.isReady()
        }

        fun addListener(listener: ConfigListener) {
            // Duplicates are ignored, so each listener receives each callback once.
            synchronized(listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener)
                }
            }
        }

        fun removeListener(listener: ConfigListener) {
            synchronized(listeners) {
                listeners.remove(listener)
            }
        }

        /**
         * Callbacks are posted to the main looper, so listeners always run on the UI thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        private fun postOnMain(action: () -> Unit) {
            mainHandler.post(action)
        }

        @JvmOverloads
        fun fetchServerConfig(serverType: Int, skipCheckLocal: Boolean = false, clearVpn: Boolean = false, forceSingle: Boolean = false) {
            val context = AppContext.application
            val fetcher = ServerConfigLoader(context)

            if (clearVpn) {
                // Resetting to IDLE forces a new dispatch below, even if a load is running or has
                // just finished.
                states[serverType]!!.markIdle()
            }

            if (states[serverType]!!.isIdle()) {
                dispatchFetch(serverType, skipCheckLocal, fetcher)
                return
            }

            // A load is already running, and its callbacks will reach the listeners.
            if (states[serverType]!!.isReady()) {
                return
            }

            // After a finished load, a still-valid cache timestamp lets the stored memory entry be
            // replayed to listeners without a reload, unless forceSingle is set.
            if (!forceSingle && fetcher.isLocalCacheValid(serverType)) {
                val server = memoryServers[serverType]

                Logger.debug(TAG, "fetchServerConfigEntry: time valid and memoryServer is null=${server == null}")

                if (server != null) {
                    states[serverType]?.markFetching()
                    postOnMain {
                        listeners.forEach {
                            it.onConfigLoaded(serverType, server)
                        }
                    }

                } else {
                    dispatchFetch(serverType, skipCheckLocal, fetcher)
                }
            } else {
                Logger.debug(TAG, "fetchServerConfigEntry: fetch new")
                dispatchFetch(serverType, skipCheckLocal, fetcher)
            }
        }

        private fun dispatchFetch(serverType: Int, skipCheckLocal: Boolean, fetcher: ServerConfigLoader) {
            BackgroundExecutor.getExecutor().execute {
                // Marking the state before the blocking load makes concurrent calls return early
                // at the READY check.
                states[serverType]?.markReady()
                postOnMain {
                    listeners.forEach { it.onFetchStarted(serverType) }
                }

                val newServer = fetcher.getServerConfig(serverType, skipCheckLocal)
                // A null result is stored too, so a later call within the validity window sees no
                // memory entry and dispatches again.
                memoryServers[serverType] = newServer

                states[serverType]?.markFetching()
                postOnMain {
                    listeners.forEach { it.onConfigLoaded(serverType, newServer) }
                }
            }
        }

    }
}
