/*
 * Receives loaded apps keyed by activity class name, or null on failure.
 */
package com.garvira.vpn.proxy.mask.applist

import com.garvira.vpn.proxy.mask.db.pojo.AppInfo

interface AppListView {
    fun onAppsLoaded(apps:LinkedHashMap<String, AppInfo>?)
}
