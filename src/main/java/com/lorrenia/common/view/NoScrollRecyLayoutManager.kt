package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Linear layout manager that refuses scrolling in both directions.
 */
class NoScrollRecyLayoutManager : LinearLayoutManager {
    /**
     * Four-argument constructor, the one used when the manager is named in layout XML.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    //能否竖直滚动
    override fun canScrollVertically(): Boolean {
        return false
    }

    //能否水平滚动
    override fun canScrollHorizontally(): Boolean {
        return false
    }


}
