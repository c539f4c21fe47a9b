/*
 * Marker interface with no members that AppListPresenter implements.
 */
package com.garvira.vpn.proxy.mask.applist

interface AppListSource {
}
