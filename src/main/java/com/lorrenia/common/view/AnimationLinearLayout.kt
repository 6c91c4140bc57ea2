/*
 * A LinearLayout that gives press feedback: it plays slide_click when a touch goes down and
 * slide_click_resume when the touch lifts or is cancelled.
 */
package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.lorrenia.common.R

class AnimationLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        when(event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_click))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_click_resume))
        }
        // The animation only adds feedback; the super call still decides clicks and whether the
        // touch is consumed.
        return super.onTouchEvent(event)
    }
}
