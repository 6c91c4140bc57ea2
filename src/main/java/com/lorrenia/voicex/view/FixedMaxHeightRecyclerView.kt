/*
 * Caps a RecyclerView's height at 430dp. The first super.onMeasure uses the parent's spec, then a
 * second pass replaces the height spec with an AT_MOST spec at that limit, so shorter content
 * still wraps and longer content stops at the cap.
 */
package com.lorrenia.voicex.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.DensityUtils

/**
 * 带最大高度的RecyclerView
 *
 */
class FixedMaxHeightRecyclerView : RecyclerView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val mMaxHeight = DensityUtils.dpToPx(430f)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        var specHeight = heightSpec
        if (mMaxHeight > 0) {
            specHeight = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, specHeight)
    }
}
