package com.lorrenia.framework.utils.toast

import android.view.Gravity
import android.widget.Toast
import com.lorrenia.framework.utils.ResourceUtils

/**
 * Places a custom toast where the system puts its own: centred near the bottom of the screen.
 */
object ToastHelper {

    private const val BOTTOM_OFFSET_DP = 64

    @JvmStatic
    fun prepare(toast: Toast?) {
        toast?.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, ResourceUtils.dpToPx(BOTTOM_OFFSET_DP))
    }
}
