package com.lorrenia.framework.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A LinearLayout whose children are drawn in the order that a [ChildOrderLookup] gives (once
 * drawing order is enabled), e.g. so that overlapping avatars show the first on top.
 */
class OrderlyLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface ChildOrderLookup {
        /** The index of the child to draw at drawing step [index]. */
        fun getChildOrder(parent: ViewGroup, childCount: Int, index: Int): Int
    }

    private var childOrderLookup: ChildOrderLookup? = null

    public override fun setChildrenDrawingOrderEnabled(enabled: Boolean) {
        super.setChildrenDrawingOrderEnabled(enabled)
    }

    fun setChildOrderLookup(lookup: ChildOrderLookup?) {
        childOrderLookup = lookup
        invalidate()
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        return childOrderLookup?.getChildOrder(this, childCount, drawingPosition) ?: drawingPosition
    }
}
