package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A check box whose tap can be intercepted: when its [OnInterceptCheckedListener] answers true, a
 * tap does not toggle it, and the page sets the state itself (after asking the user, say). It
 * remembers the state last set by [setCheckedValue], so a page can tell what the user changed.
 */
class AbleInterceptCheckedCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkboxStyle) :
    AppCompatCheckBox(context, attrs, defStyleAttr) {

    interface OnInterceptCheckedListener {
        fun onIntercept(checkBox: CheckBox): Boolean
    }

    private var interceptListener: OnInterceptCheckedListener? = null
    private var originalChecked = false

    fun setInterceptCheckedListener(listener: OnInterceptCheckedListener?) {
        interceptListener = listener
    }

    fun setCheckedValue(checked: Boolean) {
        originalChecked = checked
        isChecked = checked
    }

    fun isOriginalChecked(): Boolean = originalChecked

    override fun toggle() {
        if (interceptListener?.onIntercept(this) != true) super.toggle()
    }
}
