package com.valdetor.lib.vpn.config

/**
 * The credentials answered to the engine's password request; set from the server being connected.
 */
class UserAuth private constructor() {
    var username: String = ""
    var password: String = ""

    companion object {
        /**
         * One process-wide holder; both fields stay empty until set.
         */
        private val instance = UserAuth()

        @JvmStatic
        fun getInstance(): UserAuth = instance
    }
}
