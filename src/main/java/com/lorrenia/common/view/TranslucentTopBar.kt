package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A top bar that lies under a translucent status bar: it pads its content down by the status bar's
 * height, so that its title and buttons show below the status bar.
 */
class TranslucentTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val basePaddingTop = paddingTop

    init {
        setOnApplyWindowInsetsListener { view, insets ->
            view.setPadding(view.paddingLeft, basePaddingTop + insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
            insets
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestApplyInsets()
    }
}
