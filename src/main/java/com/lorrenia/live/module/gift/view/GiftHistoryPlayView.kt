package com.lorrenia.live.module.gift.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lorrenia.live.model.GiftPlayModel

/**
 * The gifts a work was given before, played back as rows when its page opens: a
 * [GiftRealtimePlayView] fed with the history.
 */
class GiftHistoryPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val rows = GiftRealtimePlayView(context)

    init {
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Plays the gifts given before, oldest first. */
    fun play(history: List<GiftPlayModel>) {
        rows.clear()
        history.forEach { rows.enqueue(it) }
    }

    fun clear() = rows.clear()
}
