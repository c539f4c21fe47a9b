/*
 * Wraps a loaded unified native ad with its style and builds a view for it. createView inflates
 * the style's layout, whose root must be a UnifiedNativeAdView holding the expected asset ids. It
 * then binds the headline, body, call to action and icon and attaches the ad to the view. destroy
 * releases the wrapped native ad.
 */
package ads.manager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ad.loader.AdStyle
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanvarix.R

public class NativeAdInfo(private val mNativeAd: UnifiedNativeAd, key: String, val style: AdStyle) : AdInfo(key){


    fun createView(context: Context) : View{
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with no parent; if the resolved layout's root is not a
        // UnifiedNativeAdView, the cast throws.
        val adView = inflater.inflate(style.resolveStyle(0), null) as UnifiedNativeAdView
        populateView(mNativeAd, adView)
        return adView
    }



    /**
     * The asset views must be registered before the ad is assigned at the end, so the ad view can
     * track clicks on them.
     */
    private fun populateView(ad: UnifiedNativeAd, view: UnifiedNativeAdView) {
        // Set the media view.
        view.mediaView = view.findViewById<View>(R.id.native_ad_main_image) as MediaView

        // Set other ad assets.
        view.headlineView = view.findViewById(R.id.native_ad_title)
        view.bodyView = view.findViewById(R.id.native_ad_text)
        view.callToActionView = view.findViewById(R.id.native_ad_cta)
        view.iconView = view.findViewById(R.id.native_ad_icon_image)


        (view.headlineView as TextView).text = ad.headline

        // A missing body or call to action becomes INVISIBLE and keeps its space, while a missing
        // icon below becomes GONE and frees it.
        if (ad.body == null) {
            view.bodyView.visibility = View.INVISIBLE
        } else {
            view.bodyView.visibility = View.VISIBLE
            (view.bodyView as TextView).text = ad.body
        }

        if (ad.callToAction == null) {
            view.callToActionView.visibility = View.INVISIBLE
        } else {
            view.callToActionView.visibility = View.VISIBLE
            (view.callToActionView as TextView).text = ad.callToAction
        }


        if (ad.icon == null) {
            view.iconView.visibility = View.GONE
        } else {
            (view.iconView as ImageView).setImageDrawable(ad.icon.drawable)
            view.iconView.visibility = View.VISIBLE
        }

        // Assign native ad object to the native view.
        view.nativeAd = ad
    }

    /**
     * BaseLoader calls this when it drops an expired cached entry.
     */
    override fun destroy() {
        mNativeAd.destroy()
    }
}
