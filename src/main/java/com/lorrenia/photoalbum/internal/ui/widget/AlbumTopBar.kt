/*
 * A RelativeLayout that adds top_bar_padding_top as top padding and, when top_bar_height resolves
 * above zero, forces its measured height to that value; otherwise the parent's height spec passes
 * through unchanged.
 */
package com.lorrenia.photoalbum.internal.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.lorrenia.photoalbum.R

class AlbumTopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var topBarHeight = 0

    init {
        topBarHeight = resources.getDimensionPixelSize(R.dimen.top_bar_height)
        setPadding(0, resources.getDimensionPixelSize(R.dimen.top_bar_padding_top), 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec,
                if (topBarHeight > 0) {
                    // EXACTLY sets the bar to this height whatever the parent offered, e.g. a 48px
                    // dimension gives a 48px bar even inside a taller parent.
                    View.MeasureSpec.makeMeasureSpec(topBarHeight, View.MeasureSpec.EXACTLY)
                } else {
                    heightMeasureSpec
                })
        } catch (e: Exception) {
            throw e
        }
    }
}
