package com.lorrenia.quasato.general.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A check box whose taps a listener may refuse: before the box turns, the listener is asked
 * with the state that it would take, and the box stays as it is when the answer is false.
 */
class InterceptableCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatCheckBox(context, attrs) {

    interface OnCheckLimitListener {
        fun onCheckLimit(checked: Boolean): Boolean
    }

    private var checkLimitListener: OnCheckLimitListener? = null

    fun setOnCheckLimitListener(listener: OnCheckLimitListener?) {
        checkLimitListener = listener
    }

    override fun toggle() {
        if (checkLimitListener?.onCheckLimit(!isChecked) != false) {
            super.toggle()
        }
    }
}
