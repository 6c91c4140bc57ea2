package com.lorrenia.quasato.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet

/**
 * The play status bar of the explore tabs: when the player has nothing to show, it shows the
 * explore button instead.
 */
class ExplorePlayStatusBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    PlayStatusBar(context, attrs, defStyleAttr) {

    private var showExplore = false
    private var exploreDrawable: Drawable? = null

    fun setShowExplore(show: Boolean) {
        showExplore = show
        invalidate()
    }

    fun setExploreDrawable(drawable: Drawable?) {
        exploreDrawable = drawable
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val explore = exploreDrawable
        if (showExplore && explore != null) {
            explore.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            explore.draw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }
}
