package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import com.lorrenia.quasato.general.R

/**
 * The recording page's control tray. Its guide vocal switch can be used only when the song has a
 * guide vocal track.
 */
class SMControlTrayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val guideCheck = CheckBox(context)

    init {
        orientation = VERTICAL
        guideCheck.setText(R.string.general_tray_guide)
        addView(guideCheck, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setHasGuide(false)
    }

    /** Without a guide track the switch is off, dimmed and can't be turned on. */
    fun setHasGuide(hasGuide: Boolean) {
        guideCheck.isEnabled = hasGuide
        guideCheck.alpha = if (hasGuide) 1f else 0.5f
        if (!hasGuide) {
            guideCheck.isChecked = false
        }
    }
}
