/*
 * Provides View extensions for ad animations: a random entrance animation, a 1500-pixel slide-up,
 * a slide-out to the right and an endlessly repeating splash animation. The splash animation is
 * kept in the file-level currentAnimation, so cancelSplashAdTranslation and the end of
 * outFromRight can cancel it later.
 */
package com.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import com.lanvarix.R
import java.util.Random

/**
 * Only splashAdTranslation assigns this, and the setter is private. It stays null until
 * splashAdTranslation runs, so the cancel calls do nothing before then.
 */
var currentAnimation: Animation? = null
    private set

private val animationIds = listOf(
    R.anim.in_from_bottom,
    R.anim.in_from_center,
    R.anim.in_from_left,
    R.anim.in_from_right,
    R.anim.in_from_top
)

fun View.startAnimation() {
    // Picks an index from 0 to 4 for the five resources in animationIds.
    val nextInt = Random().nextInt(animationIds.size)
    startAnimation(AnimationUtils.loadAnimation(context, animationIds[nextInt]))
}

fun View.cancelSplashAdTranslation() {
    visibility = View.GONE
    currentAnimation?.cancel()
}

fun View.startTranslation(onEnd: (() -> Unit)? = null) {
    visibility = View.VISIBLE
    // Starts 1500 pixels below the view's position and slides up to it in 500 ms. fillAfter keeps
    // the view at its final position afterwards.
    val anim = TranslateAnimation(0f, 0f, 1500f, 0f)
    anim.duration = 500
    anim.fillAfter = true
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            onEnd?.invoke()
        }

    })
    startAnimation(anim)
}

fun View.outFromRight(onEnd: (() -> Unit)? = null) {
    // An already hidden view skips the animation, but onEnd still runs, so callers always get
    // their continuation.
    if(visibility == View.GONE) {
        onEnd?.invoke()
        return
    }

    val animation = AnimationUtils.loadAnimation(context, R.anim.out_from_right)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(anim: Animation?) {}

        override fun onAnimationStart(anim: Animation?) {}

        override fun onAnimationEnd(anim: Animation?) {
            this@outFromRight.visibility = View.GONE
            currentAnimation?.cancel()
            onEnd?.invoke()
        }
    })
    startAnimation(animation)
}

fun View.splashAdTranslation() {
    currentAnimation = AnimationUtils.loadAnimation(context, R.anim.splash_ad_view)
    // INFINITE repeat means this never ends by itself; it must be stopped through
    // currentAnimation.
    currentAnimation?.repeatCount = Animation.INFINITE
    startAnimation(currentAnimation)
}
