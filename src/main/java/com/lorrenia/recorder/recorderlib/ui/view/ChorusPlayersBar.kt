package com.lorrenia.recorder.recorderlib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorder.recorderlib.R

/**
 * The two singers of a duet side by side (player 1, then player 2); the one whose line is sung
 * now is shown in full, the other dimmed.
 */
class ChorusPlayersBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val playerA = ImageView(context)
    private val playerB = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = DensityUtils.dpToPx(32f)
        val margin = DensityUtils.dpToPx(4f)
        listOf(playerA, playerB).forEach {
            it.setImageResource(R.drawable.recorder_chorus_avatar_placeholder)
            addView(it, LayoutParams(size, size).apply { setMargins(margin, 0, margin, 0) })
        }
        switchPlayer(1)
    }

    fun setPlayerAvatars(playerAAvatar: String?, playerBAvatar: String?) {
        load(playerA, playerAAvatar)
        load(playerB, playerBAvatar)
    }

    /**
     * 1: player A sings, 2: player B sings, 3: both; any other value dims neither.
     */
    fun switchPlayer(player: Int) {
        playerA.alpha = if (player == 2) DIMMED else 1f
        playerB.alpha = if (player == 1) DIMMED else 1f
    }

    private fun load(view: ImageView, url: String?) {
        ImageLoader2.with(view).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.recorder_chorus_avatar_placeholder))
                .into(view)
    }

    companion object {
        private const val DIMMED = 0.4f
    }
}
