/*
 * Draws a horizontal row of dots, one per banner, painting the dot at the active position with a
 * selected drawable and the rest with a normal one. Both drawables default to fixed resources and
 * can be overridden by styled attributes at construction. setCircleCount rebuilds the dots and
 * setActivePos repaints them.
 */
package com.lorrenia.quasato.general.view.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R

class CircleIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var count: Int = 0
    private var selectPoint = R.drawable.shape_viewpaper_point2
    private var normalPoint = R.drawable.shape_viewpaper_point1
    var mCurrentCircle = selectPoint
    var mOtherCircle = normalPoint

    init {
        orientation = HORIZONTAL
        readAttributes(context, attrs)
    }

    /**
     * Attributes not set in XML fall back to the default drawables; the typed array is recycled
     * after reading.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator)
        mCurrentCircle = array.getResourceId(R.styleable.CircleIndicator_select_point, selectPoint)
        mOtherCircle = array.getResourceId(R.styleable.CircleIndicator_normal_point, normalPoint)
        array.recycle()
    }

    /**
     * Restores the default drawables but repaints nothing until the next setActivePos.
     */
    fun resetDrawables(){
        mCurrentCircle = selectPoint
        mOtherCircle = normalPoint
    }

    /**
     * Rebuilds only when the count changes and is not negative; a count of 0 hides the row, and
     * after rebuilding the first dot is active.
     */
    fun setCircleCount(circleCount: Int) {
        if (circleCount != count && circleCount >= 0) {
            count = circleCount
            visibility = if(circleCount == 0) View.GONE else View.VISIBLE
            removeAllViews()

            val dotSpacing = ResourceUtils.dpToPx(6)
            for (i in 0 until circleCount) {
                val view = ImageView(context)
                val lp = LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                )
                // Every dot after the first gets a 6 dp start margin, so three dots have two gaps.
                if (i != 0) {
                    lp.marginStart = dotSpacing
                }
                view.layoutParams = lp
                addView(view)
            }
            setActivePos(0)
        }
    }

    /**
     * Positions outside 0 until count are ignored, leaving the dots as they are.
     */
    fun setActivePos(position: Int) {
        if (position in 0..(count -1)) {
            val childCount = childCount
            for (j in 0 until childCount) {
                val view = getChildAt(j) as ImageView
                if (j == position) {
                    view.setImageResource(mCurrentCircle)
                } else {
                    view.setImageResource(mOtherCircle)
                }
            }
        }
    }
}
