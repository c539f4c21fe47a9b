package com.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

// The animations of AdAnimations.kt under the names the result and splash screens call.

fun View.fadeIn(onEnd: (() -> Unit)? = null) = startTranslation(onEnd)

/**
 * Each alias forwards to its AdAnimations call unchanged and passes onEnd through.
 */
fun View.fadeOut(onEnd: (() -> Unit)? = null) = outFromRight(onEnd)

fun ImageView.startAnimating() = splashAdTranslation()

fun ImageView.stopAnimating() = cancelSplashAdTranslation()

object AdViews {
    // show passes no end callback; only hide can report the end of its animation.
    fun hide(view: View, onEnd: (() -> Unit)? = null) = view.fadeOut(onEnd)

    fun show(view: View) = view.fadeIn()

    fun startLoading(view: ImageView) = view.startAnimating()

    fun stopLoading(view: ImageView) = view.stopAnimating()
}

object ViewUtils {
    /** Brings the shown ad in with one of the entrance animations. */
    fun prepareAdView(adView: FrameLayout) = adView.startAnimation()
}
