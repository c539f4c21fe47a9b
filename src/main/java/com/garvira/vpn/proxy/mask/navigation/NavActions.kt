/*
 * Holds the action name constants and a mutable current action, which starts at showMainAction.
 */
package com.garvira.vpn.proxy.mask.navigation

object NavActions {
    val showMainAction: String = "showMain"
    val connectAction: String = "connect"

    var currentAction: String = showMainAction

}
