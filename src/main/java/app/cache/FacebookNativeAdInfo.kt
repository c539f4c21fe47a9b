/*
 * Wraps a loaded Facebook native ad together with the AdStyle that picks its layout, and turns it
 * into a view on demand. createView inflates the layout for style 1 without a parent. bindViews
 * then fills in the title, body and call to action. It also registers the view with the ad so that
 * clicks on the title and the call to action reach the SDK.
 */
package app.cache

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import ad.loader.AdStyle
import ads.manager.AdInfo
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.lanvarix.R

class FacebookNativeAdInfo(val nativeAd: NativeAd, adKey: String, private val style: AdStyle ) : AdInfo(adKey) {

    override fun destroy() {
        nativeAd.destroy()
    }

    fun createView(context: Context): View? {
        val createdView: View? = LayoutInflater.from(context).inflate(this.style.resolveStyle(1), null)
        bindViews(context, createdView)
        return createdView
    }

    private fun bindViews(context: Context, createdView: View?) {
        if (createdView == null) return
        // Detaches any earlier view so that only the newly inflated one stays registered with the
        // ad.
        this.nativeAd.unregisterView()

        // The layout must hold these ids with these view types, otherwise the casts throw.
        val iconView = createdView.findViewById<View>(R.id.native_ad_icon_image) as AdIconView
        val titleView = createdView.findViewById<View>(R.id.native_ad_title) as TextView
        val mainImageView = createdView.findViewById<View>(R.id.native_ad_main_image) as MediaView
        val bodyView = createdView.findViewById<View>(R.id.native_ad_text) as TextView
        val ctaView = createdView.findViewById<View>(R.id.native_ad_cta) as TextView

        titleView.text = nativeAd.advertiserName
        bodyView.text = nativeAd.adBodyText
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        ctaView.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        ctaView.text = nativeAd.adCallToAction

        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(titleView)
        clickableViews.add(ctaView)

        nativeAd.registerViewForInteraction(createdView, mainImageView, iconView, clickableViews)
    }

}
