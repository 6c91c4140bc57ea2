/*
 * Supplies a two-page pager for one rank session and rank type: a week page then a month page,
 * each a RankInnerFragment built once in init and returned by position. Titles read "last" when
 * the session is "previous_session" and "this" otherwise, in the same week-then-month order.
 */
package com.lorrenia.voicex.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.fragment.RankInnerFragment

class RankSessionPagerAdapter(fm: FragmentManager, rankSession: String, rankType: String) : FragmentPagerAdapter(fm) {

    /**
     * Fixed at two to match the two titles and two fragments added in init.
     */
    private val pageCount = 2
    private val titles: MutableList<String> = mutableListOf()
    private val fragments: MutableList<Fragment> = mutableListOf()

    init {
        if (rankSession == "previous_session") {
            titles.add(ResourceUtils.getString(R.string.voicex_rank_last_week))
            titles.add(ResourceUtils.getString(R.string.voicex_rank_last_month))
        } else {
            titles.add(ResourceUtils.getString(R.string.voicex_rank_this_week))
            titles.add(ResourceUtils.getString(R.string.voicex_rank_this_month))
        }

        fragments.add(RankInnerFragment.newInstance(rankSession, rankType, "week"))
        fragments.add(RankInnerFragment.newInstance(rankSession, rankType, "month"))
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
