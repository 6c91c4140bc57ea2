/*
 * Shifts a view down along with an AppBarLayout in a CoordinatorLayout. Whenever the bar lays out
 * or scrolls, the child's translationY follows the space the bar still takes beyond its collapsed
 * height, minus the tweet info view's height. An optional LookupCallback can hold the child at
 * zero instead.
 */
package com.lorrenia.quasato.newdetail.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.math.MathUtils
import com.google.android.material.appbar.AppBarLayout
import com.lorrenia.quasato.R

class ActionBehavior : CoordinatorLayout.Behavior<View> {
    var lookup: LookupCallback? = null

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        dependency is AppBarLayout

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val appBarLayout = dependency as AppBarLayout
        // Throws ClassCastException unless the app bar's behavior is an AppBarLayout.Behavior; its
        // topAndBottomOffset is 0 when expanded and goes negative as the bar scrolls up.
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior

        val tweetInfoView = dependency.findViewById<View>(R.id.tweet_info_view)
        val tweetInfoViewHeight = if (tweetInfoView != null && tweetInfoView.measuredHeight > 0) tweetInfoView.measuredHeight else 0

        val lookup = this.lookup
        if (lookup != null && !lookup.accept(parent, child, dependency)) {
            child.translationY = 0.0f
        } else {
            var minUsefulHeight = 0
            for (index in 0 until appBarLayout.childCount) {
                val view = appBarLayout.getChildAt(index)
                minUsefulHeight = Math.max(minUsefulHeight, view.minimumHeight)
            }

            // Example: height 600, largest child minimumHeight 100, offset -200 and info view 50
            // give 250, which is clamped into 0..child.height, so a 120 px child gets 120.
            val translationY = MathUtils.clamp(appBarLayout.height - minUsefulHeight + behavior.topAndBottomOffset - tweetInfoViewHeight, 0, child.height)
            child.translationY = translationY.toFloat()
        }
        return true
    }

    /**
     * 返回 false 时 child 不随 AppBarLayout 偏移
     */
    interface LookupCallback {
        fun accept(parent: CoordinatorLayout, child: View, dependency: View): Boolean
    }
}
