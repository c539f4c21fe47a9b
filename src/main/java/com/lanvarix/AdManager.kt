package com.lanvarix

import ad.loader.AdRequest
import ad.loader.AdUnit
import ads.manager.AdDataManager
import ads.manager.AdmobNativeLoader
import ads.manager.NativeAdInfo
import android.content.Context
import android.view.View

/**
 * Holds the Context it is first built with for the lifetime of the process; later getInstance
 * calls ignore their argument.
 */
class AdManager(private val context: Context) {
    companion object {
        private var instance: AdManager? = null

        /**
         * Synchronized so two threads calling at once cannot create two instances.
         */
        fun getInstance(context: Context): AdManager {
            return synchronized(this, {
                if (instance == null) {
                    instance = AdManager(context)
                }
                instance!!
            })
        }

    }

    fun hasAd(uAdid: AdUnit): Boolean {
        val adInfo = AdDataManager.getInstance().getAdCount(uAdid.id) > 0
        return adInfo
    }

    fun loadAd(loadInfo: AdRequest) {
        val nativeLoader = AdmobNativeLoader(context, loadInfo)
        nativeLoader.load()
    }


    /**
     * Returns null when nothing is cached for the unit or the cached entry is not a native ad.
     */
    fun getAdView(uAdid: AdUnit): View? {
        val cacheAd = AdDataManager.getInstance().getAdInfo(uAdid.id)
        if (cacheAd != null && cacheAd is NativeAdInfo) {
            val view: View? = cacheAd.createView(context)
            // Taking a cached ad triggers a reload with the same style, but only for an enabled
            // unit, so the cache is refilled for the next show.
            if (uAdid.enabled) {
                loadAd(AdRequest(uAdid, cacheAd.style))
            }
            return view
        }
        return null
    }


}
