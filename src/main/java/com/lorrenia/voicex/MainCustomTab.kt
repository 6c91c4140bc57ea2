/*
 * FrameLayout whose selected state changes only after setSupportSetSelect(true); until then,
 * setSelected calls are dropped.
 */
package com.lorrenia.voicex

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MainCustomTab @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : FrameLayout(context, attrs, defStyleAttr) {

    private var supportSetSelect: Boolean = false

    fun setSupportSetSelect(select: Boolean) {
        supportSetSelect = select
    }

    override fun setSelected(selected: Boolean) {
        // The flag defaults to false, so the view keeps its prior selected state.
        if (!supportSetSelect) return
        super.setSelected(selected)
    }
}
