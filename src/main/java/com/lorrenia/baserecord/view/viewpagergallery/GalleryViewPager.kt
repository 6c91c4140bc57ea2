package com.lorrenia.baserecord.view.viewpagergallery

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A pager that shows its pages as a gallery strip: the current page sits in the middle, a fifth of
 * the width, with its neighbours visible on both sides.
 */
class GalleryViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    init {
        clipChildren = false
        clipToPadding = false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val side = (w * (1f - PAGE_WIDTH_FRACTION) / 2).toInt()
        if (side != paddingLeft || side != paddingRight) {
            setPadding(side, paddingTop, side, paddingBottom)
        }
    }

    companion object {
        private const val PAGE_WIDTH_FRACTION = 0.2f
    }
}
