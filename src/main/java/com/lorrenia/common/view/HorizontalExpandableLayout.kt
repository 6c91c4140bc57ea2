/*
 * A LinearLayout that shows a header view and reveals or hides a content view beside it by
 * animating the content's width. The attribute constructors inflate common_view_expandable, then
 * inflate the header and content layouts named by attributes into its two frames. The content
 * starts GONE, and isExpanded simply checks whether it is VISIBLE. expand and collapse share an
 * animating flag that blocks further calls for one duration, and each expand schedules a collapse
 * five seconds later. Delayed Handler posts finish each animation by restoring WRAP_CONTENT or
 * hiding the view.
 */
package com.lorrenia.common.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.lorrenia.common.R

@Suppress("HasPlatformType")
class HorizontalExpandableLayout : LinearLayout {

    private lateinit var contentLayout: FrameLayout
    private lateinit var headerLayout: FrameLayout
    private var duration: Int = 0
    private var animation: Animation? = null
    /**
     * While true, collapse does nothing, including the automatic one. The scheduled collapse is
     * not posted again, so the content stays open until collapse is called later.
     */
    var dragging: Boolean = false
    private var animating = false
    private val autoCollapseHandler = Handler()
    private val autoCollapse = Runnable {
        collapse()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet) {
        val root = View.inflate(context, R.layout.common_view_expandable, this)

        headerLayout = root.findViewById(R.id.view_expandable_headerlayout) as FrameLayout

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.common_HorizontalExpandableLayout)

        val headerLayoutResId = attributes.getResourceId(R.styleable.common_HorizontalExpandableLayout_common_el_headerLayout, -1)
        val contentLayoutResId = attributes.getResourceId(R.styleable.common_HorizontalExpandableLayout_common_el_contentLayout, -1)

        contentLayout = root.findViewById(R.id.view_expandable_contentLayout) as FrameLayout
        // Both layouts are required, and this check runs before the edit-mode return, so the
        // layout editor also fails without them.
        if (headerLayoutResId == -1 || contentLayoutResId == -1) throw IllegalArgumentException("HeaderLayout and ContentLayout cannot be null!")
        if (isInEditMode) return

        // Falls back to the platform's short animation time when no duration is given.
        duration = attributes.getInt(R.styleable.common_HorizontalExpandableLayout_common_el_duration, this.context.resources.getInteger(android.R.integer.config_shortAnimTime))

        val headerView = View.inflate(context, headerLayoutResId, null)
        headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.headerLayout.addView(headerView)

        val contentView = View.inflate(context, contentLayoutResId, null)
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.contentLayout.addView(contentView)

        this.contentLayout.visibility = View.GONE

        attributes.recycle()
    }

    private fun expandView(v: View) {
        // Measures the natural width to use as the animation's end value, then sets the width to 0
        // before showing the view so it grows from nothing.
        v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val targetWidth = v.measuredWidth
        v.layoutParams.width = 0
        v.visibility = VISIBLE
        this.animation = ExpandAnimation(v, targetWidth)
        this.animation?.duration = this.duration.toLong()

        v.startAnimation(this.animation)

        // The 50 ms margin lets the animation end first, and resetting to WRAP_CONTENT lets later
        // content changes resize the view.
        Handler().postDelayed({
            v.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            v.requestLayout()
        }, this.duration.toLong() + 50)
    }

    private fun collapseView(v: View) {
        if (!this.isExpanded) return

        // When ViewCompat.isLaidOut(this) is false the content is hidden at once with no animation.
        if (!ViewCompat.isLaidOut(this)) {
            v.visibility = View.GONE

        } else {
            // The current measured width is the starting point; for example, 200 px at
            // interpolated time 0.25 becomes 200 - 50 = 150 px.
            val finalWidth = v.measuredWidth
            this.animation = CollapseAnimation(v, finalWidth)
            this.animation?.duration = this.duration.toLong()

            v.startAnimation(this.animation)
            // Hides the view again after the duration plus 50 ms, as the final frame of
            // CollapseAnimation also does.
            Handler().postDelayed({ v.visibility = View.GONE }, this.duration.toLong() + 50)
        }
    }

    val isExpanded: Boolean
        get() = this.contentLayout.visibility == View.VISIBLE

    fun expand() {
        if (!this.animating) {

            this.expandView(this.contentLayout)
            // Blocks both expand and collapse for one duration, so a quick second call cannot
            // start the opposite animation midway.
            this.animating = true
            Handler().postDelayed({
                this.animating = false
            }, this.duration.toLong())
            // collapse again automatically after five seconds
            this.autoCollapseHandler.removeCallbacks(this.autoCollapse)
            this.autoCollapseHandler.postDelayed(this.autoCollapse, 5000)
        }
    }

    fun collapse() {
        if (!this.animating && !this.dragging) {
            this.collapseView(this.contentLayout)
            this.animating = true
            Handler().postDelayed({
                this.animating = false
            }, this.duration.toLong())
        }
    }

    override fun setLayoutAnimationListener(animationListener: Animation.AnimationListener) {
        this.animation?.setAnimationListener(animationListener)
    }


    private class ExpandAnimation(private val view: View, private val widthJava: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The width grows linearly with interpolated time, so a 200 px target at 0.5 gives 100
            // px, and the last frame switches to WRAP_CONTENT.
            this.view.layoutParams.width = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (this.widthJava * interpolatedTime).toInt()
            this.view.requestLayout()
        }

        override fun willChangeBounds(): Boolean = true
    }

    private class CollapseAnimation(private val view: View, private val width: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame hides the view instead of setting its width to 0, which also makes
            // isExpanded false.
            if (interpolatedTime == 1f) {
                this.view.visibility = View.GONE

            } else {
                this.view.layoutParams.width = this.width - (this.width * interpolatedTime).toInt()
                this.view.requestLayout()

            }
        }

        override fun willChangeBounds(): Boolean = true
    }
}
