/*
 * An image that shows one of two heart drawables: setState stores the state and swaps the image,
 * and only a change to LIKE with animation asked for pops the heart from 60% to full size over 200
 * ms. Through setLikeState and isLiked, LikeShareAction's LikeState callers drive and read it.
 */
package com.lorrenia.quasato.view.animView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.lorrenia.quasato.R

/**
 * The like heart: full when liked, empty otherwise; a change made with [animate] pops the heart.
 */
class HeartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr), LikeShareAction.LikeState {

    enum class HeartViewState {
        LIKE,
        UNLIKE
    }

    private var state = HeartViewState.UNLIKE

    init {
        setImageResource(R.drawable.player_heart_unlike)
    }

    fun setState(newState: HeartViewState, animate: Boolean) {
        state = newState
        setImageResource(if (newState == HeartViewState.LIKE) R.drawable.player_heart_like else R.drawable.player_heart_unlike)
        if (animate && newState == HeartViewState.LIKE) {
            // Cancelling first stops a pop still running, so the new one starts cleanly from 0.6
            // instead of fighting the old animation.
            animate().cancel()
            scaleX = 0.6f
            scaleY = 0.6f
            animate().scaleX(1f).scaleY(1f).setDuration(200L).start()
        }
    }

    override fun setLikeState(likeState: HeartViewState, apply: Boolean) {
        setState(likeState, apply)
    }

    override fun isLiked(): Boolean = state == HeartViewState.LIKE
}
