/*
 * Each tap adds a heart image at the bottom centre that rises and fades over 1500 ms, then is
 * removed. The set of running animators lets release cancel them all, and the paused flag gates
 * only new hearts.
 */
package com.lorrenia.livelib.room.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.livelib.R

/**
 * The hearts that a viewer's tap on the live room sends up: each one rises from the bottom and
 * fades. While the room is paused no heart is added.
 */
class LikeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val running = HashSet<Animator>()
    private var paused = false

    fun addLike() {
        if (paused) {
            return
        }
        val size = DensityUtils.dp2px(32f)
        val heart = ImageView(context)
        heart.setImageResource(R.drawable.live_like_heart)
        addView(heart, LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // The unary minus covers the whole chain, so the heart rises by the view's height less its
        // own, but at least one heart size: height 800, size 96 gives -704, and height 0 gives
        // -96.
        val rise = -(height - size).toFloat().coerceAtLeast(size.toFloat())
        val animator = AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(heart, TRANSLATION_Y, 0f, rise), ObjectAnimator.ofFloat(heart, ALPHA, 1f, 0f))
            duration = 1500L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    running.remove(animation)
                    removeView(heart)
                }
            })
        }
        running.add(animator)
        animator.start()
    }

    fun pause() {
        paused = true
    }

    /** Hearts show again, after [delayMs] when given. */
    @JvmOverloads
    fun resume(delayMs: Long = 0L) {
        if (delayMs > 0) {
            // When this delayed post runs, it clears the flag even if pause() was called again in
            // the meantime.
            postDelayed({ paused = false }, delayMs)
        } else {
            paused = false
        }
    }

    fun release() {
        // Cancelling ends each animator, and its listener then removes it from running, so the
        // loop goes over a copy.
        running.toList().forEach { it.cancel() }
        running.clear()
        removeAllViews()
    }
}
