package com.lorrenia.quasato.online.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

/**
 * A duet in a room as a match: the two singers' avatars (left: who started it, right: who joined)
 * with their scores between them. The left singer sings the part the song gave them; a lyric line
 * is theirs when its player is that part, and both sing the lines marked for both.
 */
class SingerPKLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface PKListener {
        fun onLeftClick(view: View)
        fun onRightClick(view: View)
    }

    private val leftAvatar = ImageView(context)
    private val rightAvatar = ImageView(context)
    private val scoreView = TextView(context)
    private var listener: PKListener? = null
    private var singingId = 0L
    private var singPart = 1

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = DensityUtils.dp2px(32f)
        addView(leftAvatar, LayoutParams(size, size))
        scoreView.setTextColor(Color.WHITE)
        scoreView.gravity = Gravity.CENTER
        addView(scoreView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightAvatar, LayoutParams(size, size))
        leftAvatar.setOnClickListener { listener?.onLeftClick(it) }
        rightAvatar.setOnClickListener { listener?.onRightClick(it) }
        updateScore(0, 0, false)
    }

    fun setListener(listener: PKListener?) {
        this.listener = listener
    }

    fun setAvatars(left: String?, right: String?) {
        ImageLoader2.with(this).load(left).into(leftAvatar)
        ImageLoader2.with(this).load(right).into(rightAvatar)
    }

    /** The song being sung and the part (1 or 2) that the left singer sings. */
    fun setSingPart(singingId: Long, singPart: Int) {
        if (this.singingId != singingId) updateScore(0, 0, false)
        this.singingId = singingId
        this.singPart = singPart
    }

    /** Shows the scores; [animate] is kept for a score that still counts up (shown at once here). */
    fun updateScore(left: Int, right: Int, animate: Boolean) {
        scoreView.text = "$left : $right"
    }

    fun isLeftSinger(player: Int): Boolean = player == singPart

    fun isBothSingers(player: Int): Boolean = player == LyricInfo.PLAYER_BOTH
}
