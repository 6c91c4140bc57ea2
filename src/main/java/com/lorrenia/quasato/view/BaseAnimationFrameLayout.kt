package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A background that animates between start() and stop().
 */
abstract class BaseAnimationFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    abstract fun start()

    abstract fun stop()

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
