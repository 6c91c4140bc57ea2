package com.lorrenia.chatlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * A layout that takes no touch itself: touches fall through to what lies below it.
 */
open class NoTouchRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    override fun onTouchEvent(event: MotionEvent?): Boolean = false
}
