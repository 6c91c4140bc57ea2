/*
 * Scales an avatar image up and back down with one shared animator, which each new pulse cancels
 * before starting, so only one pulse runs at a time. startConnectingAnimation plays a finite pulse
 * and reports its natural end to the listener; startAudioAnimation repeats until another pulse or
 * detaching cancels it.
 */
package com.lorrenia.livelib.room.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorrenia.live.image.ImageLoader

/**
 * A call slot's waiting picture: while a call connects it pulses once and then tells its
 * listener that the connecting animation ended; in an audio call it keeps pulsing around the
 * caller's picture.
 */
class RoomVideoCallLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onLoadAnimEnd()
    }

    /**
     * Fills the whole view; the pulse scales this child, not the frame.
     */
    private val avatar = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var listener: Listener? = null
    private var animator: ObjectAnimator? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setUserAvatar(url: String?) {
        ImageLoader.load(avatar, url)
    }

    fun startConnectingAnimation() {
        // repeatCount 1 plays the 1500 ms cycle twice, so the end arrives after about 3000 ms.
        pulse(1).addListener(object : AnimatorListenerAdapter() {
            // Cancelling an animator also runs onAnimationEnd, so this flag keeps a replaced or
            // detached pulse from reporting an end.
            private var canceled = false

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!canceled) listener?.onLoadAnimEnd()
            }
        })
    }

    fun startAudioAnimation() {
        pulse(ValueAnimator.INFINITE)
    }

    private fun pulse(repeats: Int): ObjectAnimator {
        animator?.cancel()
        return ObjectAnimator.ofPropertyValuesHolder(
            avatar,
            PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f, 1f),
            PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f, 1f)
        ).apply {
            duration = 1500
            repeatCount = repeats
            // Stored before start so the next pulse or a detach can cancel it.
            animator = this
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
