package com.lorrenia.quasato.user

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

    object ViewPaddingUtils {
        /** Sets the view's paddings (left, right, top, bottom in dp). */
        @JvmStatic
        fun setPadding(view: View, left: Int, right: Int, top: Int, bottom: Int) {
            view.setPadding(DensityUtils.dp2px(left.toFloat()), DensityUtils.dp2px(top.toFloat()),
                    DensityUtils.dp2px(right.toFloat()), DensityUtils.dp2px(bottom.toFloat()))
        }
    }
}
