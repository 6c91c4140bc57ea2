/*
 * Turns an AppBarLayout's scroll position into a 0..1 progress value and passes it to a child view
 * that implements ProgressListener, so toolbar views can restyle as the bar collapses. The
 * distance left before the bar reaches its collapsed height is measured against half the screen
 * width. The collapsed height is the largest child minimumHeight plus the tweet info view's
 * height.
 */
package com.lorrenia.quasato.newdetail.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.math.MathUtils
import com.google.android.material.appbar.AppBarLayout
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.quasato.R

/**
 *
 * 描述： 跟进 View Offset 调整 Toolbar 相关 View 的样式
 *
 */
class HeaderBehavior : CoordinatorLayout.Behavior<View> {

    interface ProgressListener {
        fun onProgress(progress: Float)
    }

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        dependency is AppBarLayout

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // A child that does not listen is left alone, and false is returned to report that nothing
        // changed.
        if (child !is ProgressListener) return false

        val appBarLayout = dependency as AppBarLayout
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior

        var minUsefulHeight = 0
        for (index in 0 until appBarLayout.childCount) {
            val view = appBarLayout.getChildAt(index)
            minUsefulHeight = Math.max(minUsefulHeight, view.minimumHeight)
        }

        val tweetInfoView = dependency.findViewById<View>(R.id.tweet_info_view)
        val tweetInfoViewHeight = if (tweetInfoView != null && tweetInfoView.measuredHeight > 0) tweetInfoView.measuredHeight else 0
        minUsefulHeight += tweetInfoViewHeight

        // Example: a screen width of 1080 caps the distance at 540. Height 800, collapsed height
        // 160 and offset -300 give 340, so the progress is about 0.63.
        val translationY = MathUtils.clamp(appBarLayout.height - minUsefulHeight + behavior.topAndBottomOffset, 0, ScreenUtils.getScreenWidth() / 2)
        child.onProgress(translationY * 1f / (ScreenUtils.getScreenWidth() / 2))
        return true
    }
}
