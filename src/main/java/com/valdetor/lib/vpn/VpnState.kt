/*
 * Holds one process-wide state value in a volatile companion field and classifies it as connected,
 * connecting or disconnected. It also maps command names to values. Reads and the plain setter
 * need no lock because each is a single volatile access.
 */
package com.valdetor.lib.vpn

class VpnState {
    companion object StateHelper {
        @Volatile
        private var currentState: Long = 0

        /**
         * 是否已连接
         */
        val isConnected: Boolean
            get() = currentState == 7L  // 7 即 commandDictionary 中的 CONNECTED

        /**
         * Example: 2 (RECONNECTING) counts as connecting, while 0, 8 and 9 do not.
         */
        val isConnecting: Boolean
            get() = currentState in 1L until 7L  // WAIT(1) 到 CONNECTED(7) 之间

        /**
         * The setter accepts any Long without checking it.
         */
        var state: Long
            get() = currentState
            set(value) {
                currentState = value
            }

        /**
         * True for the initial 0 and for 9, -1 and any value outside 1 to 7.
         */
        val isDisconnected: Boolean
            get() = !isConnected && !isConnecting

        /**
         * Keys are case-sensitive, so "wait" returns -1 while "WAIT" returns 1. No name maps to 8.
         */
        fun getCommandValue(command: String): Long {
            return commandDictionary[command] ?: -1L // 未知命令返回 -1
        }

        // 命令名到状态值的映射，懒加载
        private val commandDictionary by lazy {
            mapOf(
                "WAIT" to 1L,
                "AUTH" to 3L,
                "GET_CONFIG" to 4L,
                "ASSIGN_IP" to 5L,
                "ADD_ROUTES" to 6L,
                "CONNECTED" to 7L,
                "EXITING" to 9L,
                "RECONNECTING" to 2L
            )
        }
    }
}
