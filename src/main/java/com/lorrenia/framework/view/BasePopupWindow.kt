package com.lorrenia.framework.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.PopupWindow

/**
 * A popup that is only shown while the screen under it can still take it: show does nothing when
 * the anchor is not in a window or its activity is finishing.
 */
open class BasePopupWindow : PopupWindow {

    constructor() : super()

    constructor(context: Context) : super(context)

    /**
     * Shows the popup below [anchor], moved by the offsets (pixels).
     */
    fun show(anchor: View, xOff: Int, yOff: Int) {
        if (anchor.windowToken == null || isActivityGone(anchor.context)) return
        showAsDropDown(anchor, xOff, yOff)
    }

    private fun isActivityGone(context: Context?): Boolean {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c.isFinishing || c.isDestroyed
            c = c.baseContext
        }
        return false
    }
}
