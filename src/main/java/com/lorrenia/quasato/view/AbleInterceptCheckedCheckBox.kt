package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A check box whose tap can be intercepted: while [interceptChecked] is on, a tap does not toggle
 * it but only reaches its click listener, and the page sets the state itself (after asking the
 * user, say).
 */
class AbleInterceptCheckedCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkboxStyle) :
    AppCompatCheckBox(context, attrs, defStyleAttr) {

    var interceptChecked = true

    override fun toggle() {
        if (!interceptChecked) super.toggle()
    }
}
