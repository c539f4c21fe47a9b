/*
 * Sets up the banner area below the main screen and follows VPN connection state. inflateAdViews
 * inflates a banner layout and a remove-ads layout, adds only the banner to bottomViewArea, hides
 * it and sends remove-ads clicks to the activity; it must run before anything reads mopubViewGroup
 * or removeAdsGroup, which are lateinit. The presenter registers itself with VpnStateManager when
 * constructed and stays registered until unregisterListener is called. loadAd, refreshTimer and
 * the refresh task have empty bodies, so pause only removes pending posts of the task from the
 * main handler and resume does nothing.
 */
package com.garvira.vpn.proxy.mask.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.events.StatusObserver
import com.valdetor.lib.vpn.events.VpnStateManager
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.Nothing
import com.garvira.commonlibrary.gone
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import com.garvira.vpn.proxy.mask.flags.FeatureFlags

class BannerAdPresenter(
    private val activity: VpnMainActivity,
    private val adPart: ViewGroup,
    private val bottomViewArea: ViewGroup
) : StatusObserver {

    private lateinit var mopubViewGroup: View
    private var vgAdPart: ViewGroup? = null
    private val ggAdInfoLayout: ViewGroup? = adPart.findViewById(R.id.ad_container)

    private lateinit var removeAdsGroup: View
    /**
     * Starts true and is reset from VpnState.isConnected on every status change; the status
     * argument is not read.
     */
    private var isDisconnected = true


    class RefreshRunnable : Runnable {
        override fun run() {
        }
    }

    private val refreshTask = RefreshRunnable()

    init {
        VpnStateManager.instance.addObserver(this)
    }

    fun inflateAdViews() {
        mopubViewGroup = LayoutInflater.from(activity).inflate(R.layout.layout_banner_ad, bottomViewArea, false)
        removeAdsGroup = LayoutInflater.from(activity).inflate(R.layout.layout_remove_ads, bottomViewArea, false)
        removeAdsGroup.id = R.id.removeAdsGroup

        bottomViewArea.addView(mopubViewGroup)
        mopubViewGroup.gone()
        vgAdPart = mopubViewGroup.findViewById<View>(R.id.ban_adview_container) as ViewGroup
        removeAdsGroup.setOnClickListener(activity)

        if (!FeatureFlags.FEATURE_LIVE_ENABLED) {
            loadAd()
        }
    }

    fun loadAd() {
    }

    fun cancelRefresh() {
        // Removes only posts of this presenter's refreshTask instance, leaving other callbacks on
        // the shared main handler.
        AppContext.mainHandler.removeCallbacks(refreshTask)
    }

    fun refreshTimer() {
    }

    fun runAction(action: () -> Unit): Boolean {
        // the object is only referenced, nothing else is done with it
        Nothing
        // Returns false without invoking action.
        return false
    }

    override fun onStatusChanged(status: Long) {
        isDisconnected = !VpnState.isConnected
    }

    fun unregisterListener() {
        VpnStateManager.instance.removeObserver(this)
    }
    fun resume() {
        refreshTimer()
    }
    fun pause() {
        cancelRefresh()

    }

}
