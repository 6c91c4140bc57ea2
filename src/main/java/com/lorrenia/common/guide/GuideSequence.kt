/*
 * Steps through an ordered list of guide tips. The listener's onShow clears the pause flag,
 * advances currentIndex and, while the index is still inside guides, passes the context held in
 * contextRef to showCurrentGuide, which hands it to the current tip. An index that runs past the
 * end wraps to 0 without showing anything.
 */
package com.lorrenia.common.guide

import android.app.Activity
import android.content.Context
import com.lorrenia.common.utils.GuideCallback
import com.lorrenia.framework.utils.ActivityHelper
import java.lang.ref.WeakReference

/**
 * A guide sequence, a series of guide tips.
 * 引导序列
 */
abstract class GuideSequence() {

    val guides = ArrayList<GuideTip>()

    var currentIndex = 0

    var paused = false

    var contextRef: WeakReference<Context>? = null
        private set

    private fun showCurrentGuide(context: Context) {
        if (this.currentIndex !in 0..(this.guides.size - 1)) {
            this.currentIndex = 0
            return
        }
        // Only an Activity reaches a tip. A destroyed Activity or a paused sequence returns here
        // with currentIndex left unchanged.
        if (context is Activity) {
            if (ActivityHelper.isActivityDestroyed(context) || this.paused) {
                return
            }
            this.guides[currentIndex].onContextChanged(context)
        }
    }

    val listener = object : GuideCallback {
        override fun onShow() {
            paused = false
            this@GuideSequence.currentIndex++
            if (this@GuideSequence.currentIndex !in 0..(this@GuideSequence.guides.size - 1)) {
                this@GuideSequence.currentIndex = 0
                return
            }
            this@GuideSequence.contextRef?.get()?.let {
                showCurrentGuide(it)
            }
        }

        override fun onDismiss() {}
    }
}
