package com.lorrenia.quasato.view.animView

import android.app.Activity
import android.view.View
import android.widget.TextView

/**
 * The comment button of a detail page's bottom bar: shows the comment count (when shown at all).
 */
class CommentViewControl(private var activity: Activity?, private var layout: View?, private var countText: TextView?) {
    private var showNum = true
    private var count = 0

    fun updateCount(count: Int) {
        this.count = count
        countText?.text = if (count > 0) count.toString() else ""
        countText?.visibility = if (showNum && count > 0) View.VISIBLE else View.GONE
    }

    fun updateCommentCount(count: Int) {
        updateCount(count)
    }

    fun setShowNum(show: Boolean) {
        showNum = show
        updateCount(count)
    }

    fun release() {
        activity = null
        layout = null
        countText = null
    }
}
