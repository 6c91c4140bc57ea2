package com.lorrenia.quasato.online.danmaku

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * A room's announcement layer: each row runs once across it, right to left, and is dropped at the
 * other side.
 */
class DanmakuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Runs the row across the layout once. */
    fun show(row: View) {
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        row.translationX = width.toFloat()
        row.post {
            row.animate().translationX(-row.width.toFloat()).setDuration(RUN_MILLIS)
                .withEndAction { removeView(row) }.start()
        }
    }

    /** Drops the rows on their way. */
    fun clear() {
        for (i in 0 until childCount) {
            getChildAt(i).animate().cancel()
        }
        removeAllViews()
    }

    private companion object {
        const val RUN_MILLIS = 8000L
    }
}
