/*
 * Creates a TopicDetailFragment for each tab position, passing that tab and the adapter's current
 * page style. Each fragment is recorded in the base class's fragment cache at its position.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter

class TopicDetailPagerAdapter(fm: FragmentManager, pageLimit: Int = 0) : TrendPagerAdapter(fm, pageLimit) {

    private val fragmentManager3 = fm
    private var pageStyle: Int? = null
    private val pageCount = pageLimit
    override fun getItem(position: Int): Fragment {
        val fragment = TopicDetailFragment.newInstance(tabs?.get(position), pageStyle)
        getFragmentCache()[position] = fragment
        return fragment
    }

    /**
     * This affects only the fragments getItem creates afterwards, and newInstance turns null into
     * style 1.
     */
    fun setPageStyle(pageStyle: Int?) {
        this.pageStyle = pageStyle

    }
}
