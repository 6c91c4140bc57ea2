/*
 * Pager adapter that serves each page's fragment and title from a list of TabInfo, passing fm and
 * behavior straight to BasePagerAdapter.
 */
package com.lorrenia.quasato.playdetail.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class TabPagerAdapter(fm: FragmentManager,
                      behavior: Int,
                      private var tabs: ArrayList<TabInfo>)
    : com.lorrenia.framework.view.BasePagerAdapter(fm, behavior) {
    /**
     * Position 0 yields the first tab; every other position yields the second, so with more than
     * one page the list must hold at least two entries.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            tabs[0].fragment
        } else {
            tabs[1].fragment
        }
    }

    override fun getCount(): Int {
        return tabs.size
    }

    /**
     * Titles use the same mapping as getItem: 0 gives the first title, anything else gives the
     * second.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return if (position == 0) {
            tabs[0].title
        } else {
            tabs[1].title
        }
    }
}
