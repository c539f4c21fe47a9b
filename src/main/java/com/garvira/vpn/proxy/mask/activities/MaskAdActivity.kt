/*
 * Shows full-screen the ad held by AdManager for the ad unit built from page subtitle 0, with a
 * skip view that counts down before it can close the screen. When no such ad is cached, the screen
 * finishes at once. The back key is disabled, so only the skip view closes the ad. The screen
 * registers with AdLifecycle for its callbacks, which it ignores, and unregisters in onDestroy.
 */
package com.garvira.vpn.proxy.mask.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.garvira.commonlibrary.util.Logger
import com.lanvarix.AdManager
import com.garvira.vpn.proxy.mask.R
import com.ui.AdSkipView
import ad.AdLifecycle
import ad.loader.AdUnit
import ads.manager.AdConfigManager

class MaskAdActivity : AppCompatActivity(), AdLifecycle.Callback {
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log("AdmobHomeNativeAdActivity", "onCreate")
        // The translucent status flag is set before super.onCreate so it takes effect when the
        // window is set up.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mask_ad)
        val frameLayout: FrameLayout = findViewById(R.id.layout_ad_place_holder)
        val adManager = AdManager.getInstance(applicationContext)
        val adUnit0 = AdUnit(AdConfigManager.getPageSubtitle(0))
        val hasAd = adManager.hasAd(adUnit0)
        if (hasAd) {
            // A second unit is built for the same subtitle and enabled before its view is
            // requested.
            val adUnit = AdUnit(AdConfigManager.getPageSubtitle(0))
            adUnit.enabled = true
            val adView = AdManager.getInstance(applicationContext).getAdView(adUnit)
            frameLayout.addView(adView)
            val skipView: AdSkipView = findViewById(R.id.skip_view)
            // The click listener is attached before the countdown starts, so the skip view can
            // finish the screen.
            skipView.enableClickListener = View.OnClickListener { finish() }
            skipView.startCountDown()
            AdLifecycle.register(this)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdLifecycle.unregister(this)
    }

    override fun onEvent(event: String?, type: String?) {}
    override fun onSuccess(type: String?) {}
    override fun onFailure(type: String?) {}
    /**
     * Left empty so the back key cannot dismiss the ad.
     */
    override fun onBackPressed() {}
}
