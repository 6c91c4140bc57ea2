package com.lorrenia.framework.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout whose children are drawn in the order that an [OrderlyLinearLayout.ChildOrderLookup]
 * gives (once drawing order is enabled), e.g. so that one container is drawn above its later siblings.
 */
class OrderlyRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private var childOrderLookup: OrderlyLinearLayout.ChildOrderLookup? = null

    public override fun setChildrenDrawingOrderEnabled(enabled: Boolean) {
        super.setChildrenDrawingOrderEnabled(enabled)
    }

    fun setChildOrderLookup(lookup: OrderlyLinearLayout.ChildOrderLookup?) {
        childOrderLookup = lookup
        invalidate()
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        return childOrderLookup?.getChildOrder(this, childCount, drawingPosition) ?: drawingPosition
    }
}
