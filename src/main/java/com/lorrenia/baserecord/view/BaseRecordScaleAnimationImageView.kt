/*
 * Gives an image visual press feedback. It registers itself as its own touch listener, plays a
 * zoom animation on touch down and a shrink animation on release or cancel. It clears any running
 * animation when it is made not visible or is detached. Touches are never consumed, so normal
 * click handling still runs.
 */
package com.lorrenia.baserecord.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.lorrenia.baserecord.R

class BaseRecordScaleAnimationImageView : ImageView, View.OnTouchListener {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnTouchListener(this)
    }

    /**
     * Returns false in every branch, so click and long-click listeners still receive the event.
     * When the view is not clickable, no animation plays at all.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(!isClickable){
            return false
        }
        if (((event?.action == MotionEvent.ACTION_UP) || (event?.action == MotionEvent.ACTION_CANCEL))
                && (v != null)) {
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.baserecord_anim_scale_shrink))
        }
        if (event?.action == MotionEvent.ACTION_DOWN && (v != null)) {
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.baserecord_anim_scale_zoom))
        }
        return false
    }

    override fun setVisibility(visibility: Int) {
        if (visibility != View.VISIBLE) {
            clearAnimation()
        }
        super.setVisibility(visibility)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
    }
}
