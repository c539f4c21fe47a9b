/*
 * A five-star rating row with a small hint image. Tapping a star stops all running animations,
 * fills the stars up to the tapped one, animates that star and reports the count to the listener.
 * Calling animateStar with no argument runs a sweep instead: it pops stars from a shared stack one
 * at a time, lighting each one and moving to the next when its animation ends. When the stack is
 * empty, the sweep clears the stars, refills the stack and fades the hint in. The hint then moves
 * back and forth without end until a tap or a detach.
 */
package com.garvira.vpn.proxy.mask.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.garvira.vpn.proxy.mask.R
import java.util.Stack

class RateStarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val star1: ImageView
    private val star2: ImageView
    private val star3: ImageView
    private val star4: ImageView
    private val star5: ImageView
    private val redPoint: ImageView

    private var alphaAnimator: ObjectAnimator? = null
    private var translateXAnimator: ObjectAnimator? = null
    private var translateYAnimator: ObjectAnimator? = null

    /**
     * Pushed in reverse, so pops yield star1 first; a sweep empties it and initStarLists refills
     * it, while starList keeps the fixed left-to-right order used for filling.
     */
    private val starStack = Stack<ImageView>()
    private val starList = ArrayList<ImageView>()
    private var rateListener: OnRateListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rate_view, this)
        star1 = findViewById(R.id.iv_score1)
        star2 = findViewById(R.id.iv_score2)
        star3 = findViewById(R.id.iv_score3)
        star4 = findViewById(R.id.iv_score4)
        star5 = findViewById(R.id.iv_score5)
        redPoint = findViewById(R.id.red_point)
        star1.setOnClickListener(this)
        star2.setOnClickListener(this)
        star3.setOnClickListener(this)
        star4.setOnClickListener(this)
        star5.setOnClickListener(this)
        initStarLists()
    }

    private fun startAlphaAnimation() {
        // Fades the hint from transparent to opaque over one second; the end of the fade starts
        // the endless movement.
        alphaAnimator = ObjectAnimator.ofFloat(redPoint, "alpha", 0f, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    startTranslateAnimation()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    redPoint.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

            })
            duration = 1000
            start()
        }
    }





    private fun startTranslateAnimation() {
        // The offset comes from the first star's width at the moment the fade ends: with an 80 px
        // star, the hint slides 40 px left and 40 px up together, then back, each leg taking one
        // second.
        val w = star1.width
        val pX = 0F
        val pY = -w * 0.5F
        translateXAnimator = ObjectAnimator.ofFloat(redPoint, "translationX", pX, pY).apply {
            duration = 1000
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            start()
        }


        translateYAnimator = ObjectAnimator.ofFloat(redPoint, "translationY", 0F, pY).apply {
            duration = 1000
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    override fun onClick(view: View?) {
        // Stopping first keeps a running sweep from relighting stars over the chosen rating.
        resetAnimations()
        when (view?.id) {
            R.id.iv_score1 -> {
                updateStars(1)
                animateStar(star1)
                rateListener?.onRate(1)
            }

            R.id.iv_score2 -> {
                updateStars(2)
                animateStar(star2)
                rateListener?.onRate(2)
            }

            R.id.iv_score3 -> {
                updateStars(3)
                animateStar(star3)
                rateListener?.onRate(3)
            }

            R.id.iv_score4 -> {
                updateStars(4)
                animateStar(star4)
                rateListener?.onRate(4)
            }

            R.id.iv_score5 -> {
                updateStars(5)
                animateStar(star5)
                rateListener?.onRate(5)
            }
        }
    }

    fun getRedPoint(): ImageView = redPoint

    fun setOnRateListener(listener: OnRateListener) {
        this.rateListener = listener
    }

    private fun initStarLists() {
        starStack.clear()
        starStack.push(star5)
        starStack.push(star4)
        starStack.push(star3)
        starStack.push(star2)
        starStack.push(star1)
        starList.clear()
        starList.add(star1)
        starList.add(star2)
        starList.add(star3)
        starList.add(star4)
        starList.add(star5)

    }

    /**
     * Animates the given star; with no star, pops and animates the stars one after another,
     * then resets them and shows the hint point.
     */
    fun animateStar(star: ImageView? = null) {
        if (starStack.isEmpty()) {
            updateStars(0)
            initStarLists()
            startAlphaAnimation()
            return
        }
        // An explicit star leaves the stack untouched; only a sweep consumes it.
        val view = star ?: starStack.pop()
        view.setImageResource(R.drawable.al_star_selected)
        AnimationUtils.loadAnimation(
            context,
            R.anim.anim_star_rating
        ).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    // Only a sweep moves on to the next star; a tapped star's animation ends
                    // there.
                    if (star == null) {
                        animateStar(null)
                    }

                }

                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            view.startAnimation(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the endless hint animators, which would otherwise keep running after detach.
        resetAnimations()
    }

    private fun resetAnimations() {
        // The sweep and the hint's fade-in end here too, so neither goes on after a tap.
        starList.forEach { it.animation?.setAnimationListener(null) }
        // Listeners are removed before cancel because cancelling an ObjectAnimator also delivers
        // onAnimationEnd, which would otherwise start the movement.
        alphaAnimator?.removeAllListeners()
        alphaAnimator?.cancel()
        translateXAnimator?.cancel()
        translateYAnimator?.cancel()
        redPoint.visibility = View.GONE
    }

    private fun updateStars(count: Int) {
        // Zero or less clears every star; a count n lights the first n in starList, so 3 lights
        // stars one to three and 5 or more lights them all.
        if (count <= 0) {
            starList.forEach {
                it.setImageResource(R.drawable.al_star_unselected)
            }
            return
        }


        val size = starList.size
        for (index in 0 until size) {
            if (index < count) {
                starList[index].setImageResource(R.drawable.al_star_selected)
            } else {
                starList[index].setImageResource(R.drawable.al_star_unselected)
            }
        }
    }

    /**
     * Receives the tapped star's number, 1 to 5; sweeps never call it.
     */
    interface OnRateListener {
        fun onRate(rate: Int);
    }

}
