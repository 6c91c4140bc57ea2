package com.lorrenia.quasato.user

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.DensityUtils

/** Sets margins and paddings given in dp. */
object ViewMarginUtils {

    /** Sets the view's margins (left, right, top, bottom in dp) if its layout params have margins. */
    @JvmStatic
    fun setMargin(view: View, left: Int, right: Int, top: Int, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(DensityUtils.dp2px(left.toFloat()), DensityUtils.dp2px(top.toFloat()),
                DensityUtils.dp2px(right.toFloat()), DensityUtils.dp2px(bottom.toFloat()))
        view.layoutParams = params
    }

    /**
     * Lets taps that land up to the given dp around the view (left, top, right, bottom) reach it,
     * through its parent's touch delegate, once the view is laid out.
     */
    @JvmStatic
    fun expandTouchArea(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val parent = view.parent as? View ?: return
        parent.post {
            val area = Rect()
            view.getHitRect(area)
            area.left -= DensityUtils.dp2px(left.toFloat())
            area.top -= DensityUtils.dp2px(top.toFloat())
            area.right += DensityUtils.dp2px(right.toFloat())
            area.bottom += DensityUtils.dp2px(bottom.toFloat())
            parent.touchDelegate = TouchDelegate(area, view)
        }
    }

    object ViewPaddingUtils {
        /** Sets the view's paddings (left, right, top, bottom in dp). */
        @JvmStatic
        fun setPadding(view: View, left: Int, right: Int, top: Int, bottom: Int) {
            view.setPadding(DensityUtils.dp2px(left.toFloat()), DensityUtils.dp2px(top.toFloat()),
                    DensityUtils.dp2px(right.toFloat()), DensityUtils.dp2px(bottom.toFloat()))
        }
    }
}
