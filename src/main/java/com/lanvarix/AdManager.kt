/*
 * Wraps the native ad cache and loader behind one process-wide instance. hasAd asks AdDataManager
 * whether it holds ads for a unit, and loadAd starts an AdmobNativeLoader for a request. getAdView
 * takes a cached native ad, builds its view and, when the unit is enabled, requests another ad in
 * the same style.
 */
package com.lanvarix

import ad.loader.AdRequest
import ad.loader.AdUnit
import ads.manager.AdDataManager
import ads.manager.AdmobNativeLoader
import ads.manager.NativeAdInfo
import android.content.Context
import android.view.View

class AdManager(private val context: Context) {
    companion object {
        private var instance: AdManager? = null

        fun getInstance(context: Context): AdManager {
            return synchronized(this, {
                if (instance == null) {
                    // Only the first caller's context is kept for the life of the instance;
                    // contexts passed in later calls are ignored.
                    instance = AdManager(context)
                }
                instance!!
            })
        }

    }

    fun hasAd(unit: AdUnit): Boolean {
        return AdDataManager.getInstance().getAdCount(unit.id) > 0
    }

    fun loadAd(loadInfo: AdRequest) {
        val nativeLoader = AdmobNativeLoader(context, loadInfo)
        nativeLoader.load()
    }


    fun getAdView(unit: AdUnit): View? {
        val cacheAd = AdDataManager.getInstance().getAdInfo(unit.id)
        if (cacheAd != null && cacheAd is NativeAdInfo) {
            val view: View? = cacheAd.createView(context)
            if (unit.enabled) {
                // The reload starts after the view is built, so the caller gets the cached ad
                // while the next one loads.
                loadAd(AdRequest(unit, cacheAd.style))
            }
            return view
        }
        return null
    }


}
