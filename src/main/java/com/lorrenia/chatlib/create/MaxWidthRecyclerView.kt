/*
 * RecyclerView whose width is measured against a fixed maximum. The maximum comes from the
 * chatlib_maxWidth attribute, with 228dp in pixels as the fallback. It is read once at
 * construction and applied on every measure pass.
 */
package com.lorrenia.chatlib.create

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.framework.utils.ResourceUtils

/**
 * 增加最大宽度限制的 [RecyclerView]
 */
@SuppressWarnings("unused")
class MaxWidthRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    private var maxWidth = DEFAULT_MAX_WIDTH

    init {
        context.obtainStyledAttributes(
                attrs,
                R.styleable.MaxWidthRecyclerView,
                defStyle,
                0).let {
            // getDimension yields pixels as a float. toInt truncates it, so 228.7 px becomes 228.
            maxWidth = it.getDimension(R.styleable.MaxWidthRecyclerView_chatlib_maxWidth, DEFAULT_MAX_WIDTH.toFloat()).toInt()
            // Returns the TypedArray for reuse; it must not be read after this.
            it.recycle()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's width spec is discarded. The view may measure up to maxWidth even when the
        // parent offers less or asks for an exact width.
        val newWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
        super.onMeasure(newWidthSpec, heightSpec)
    }

    companion object {
        private val DEFAULT_MAX_WIDTH = ResourceUtils.dpToPx(228f)
    }

}
