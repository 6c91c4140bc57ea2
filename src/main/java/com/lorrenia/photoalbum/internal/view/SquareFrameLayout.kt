package com.lorrenia.photoalbum.internal.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A cell of the album grid: as tall as it is wide.
 */
class SquareFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
