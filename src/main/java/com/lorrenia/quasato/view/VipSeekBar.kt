package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The VIP page's level bar: shows progress only, the user cannot drag it.
 */
class VipSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.seekBarStyle) :
    AppCompatSeekBar(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: android.view.MotionEvent?): Boolean = false
}
