/*
 * Popup that inflates the guide layout, sizes itself to its content, takes focus, and is shown
 * against an anchor view.
 */
package com.lorrenia.recorder.recorderlib.record.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.view.BasePopupWindow
import com.lorrenia.recorder.recorderlib.R

class GuidePopup(context: Context) : BasePopupWindow() {
    init {
        // Inflated with a null root, so the layout_* attributes on the layout's root are not
        // applied from any parent.
        contentView = LayoutInflater.from(context).inflate(R.layout.recorderlib_dute_guide_pop,null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // A transparent background drawable keeps the area around the content see-through.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showAt(anchor: View) {
        show(anchor, 1, 0)
    }

}
