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

    private lateinit var mopub_view_group: View
    private var vgAdPart: ViewGroup? = null
    private val ggAdInfoLayout: ViewGroup? = adPart.findViewById(R.id.ad_container)

    private lateinit var remove_ads_group: View
    private var isDisconnected = true


    class RefreshRunnable : Runnable {
        override fun run() {
        }
    }

    private val mRefreTask = RefreshRunnable()

    init {
        VpnStateManager.instance.addObserver(this)
    }

    fun inflateAdViews() {
        mopub_view_group = LayoutInflater.from(activity).inflate(R.layout.layout_banner_ad, bottomViewArea, false)
        remove_ads_group = LayoutInflater.from(activity).inflate(R.layout.layout_remove_ads, bottomViewArea, false)
        remove_ads_group.id = R.id.removeAdsGroup

        bottomViewArea.addView(mopub_view_group)
        mopub_view_group.gone()
        vgAdPart = mopub_view_group.findViewById<View>(R.id.ban_adview_container) as ViewGroup
        remove_ads_group.setOnClickListener(activity)

        if (!FeatureFlags.FEATURE_LIVE_ENABLED) {
            loadAd()
        }
    }

    fun loadAd() {
    }

    fun cancelRefresh() {
        AppContext.mainHandler.removeCallbacks(mRefreTask)
    }

    fun refresTimer() {
    }

    fun runAction(action: () -> Unit): Boolean {
        // the object is only referenced, nothing else is done with it
        Nothing
        return false
    }

    override fun onStatusChanged(l: Long) {
        isDisconnected = !VpnState.isConnected
    }

    fun unregisterListener() {
        VpnStateManager.instance.removeObserver(this)
    }
    fun resume() {
        refresTimer()
    }
    fun pause() {
        cancelRefresh()

    }

}
