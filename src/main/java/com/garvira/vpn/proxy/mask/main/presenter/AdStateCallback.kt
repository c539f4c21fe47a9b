/*
 * Lets AdPresenter ask its view to show the interstitial or hide the banner.
 */
package com.garvira.vpn.proxy.mask.main.presenter

interface AdStateCallback {

    fun showAd()

    fun hideAd()
}
