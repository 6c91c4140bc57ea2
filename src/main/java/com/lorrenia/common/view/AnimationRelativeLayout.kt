/*
 * The same press feedback on a RelativeLayout: slide_click starts on touch down and
 * slide_click_resume on up or cancel, each replacing the view's current animation.
 */
package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.lorrenia.common.R

class AnimationRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_click))
            }
            // Cancel is handled together with up so that a gesture taken over by a parent still
            // plays the resume animation.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_click_resume))
            }
        }
        return super.onTouchEvent(event)
    }
}
