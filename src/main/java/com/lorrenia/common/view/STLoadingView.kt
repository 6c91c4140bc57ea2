/*
 * Wraps an indeterminate ProgressBar in a FrameLayout and switches it: startLoading shows the
 * spinner, and stopLoading takes it out of layout (GONE) while the frame itself stays visible.
 */
package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The app's loading indicator: a spinner that turns between startLoading and stopLoading.
 */
class STLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val spinner = ProgressBar(context).apply { isIndeterminate = true }

    init {
        // Centred at its own size, so the spinner keeps its natural size inside a frame of any
        // size.
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun startLoading() {
        spinner.visibility = View.VISIBLE
    }

    fun stopLoading() {
        spinner.visibility = View.GONE
    }
}
