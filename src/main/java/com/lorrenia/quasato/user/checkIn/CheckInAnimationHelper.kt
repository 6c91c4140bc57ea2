/*
 * Shows a positive award amount as "+ N" on a TextView and plays an XML view animation on it.
 */
package com.lorrenia.quasato.user.checkIn

import android.graphics.Rect
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.lorrenia.quasato.user.R

/**
 *
 * 签到动画
 */
class CheckInAnimationHelper {

    companion object {

        @Suppress("ObjectPropertyName")
        private var tempRect: Rect = Rect()

        /**
         * 签到奖励动画
         */
        fun showAwardText(target: TextView, awardNumber: Int) {
            // Zero or negative amounts leave the view's text, visibility and animation untouched.
            if (awardNumber > 0) {
                target.text = "+ $awardNumber"
                target.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(target.context, R.anim.checkin_award_add_text)
                // Keeps the animation's end state after it finishes.
                animation.fillAfter = true
                target.startAnimation(animation)
            }
        }
    }
}
