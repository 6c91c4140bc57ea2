/*
 * Supplies a two-page ranking pager, RoomRankWeekFragment then MonthRankFragment, titled weekly
 * and monthly ranking in that order; the page count comes from the fragment list.
 */
package com.lorrenia.voicex.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.fragment.MonthRankFragment
import com.lorrenia.voicex.fragment.RoomRankWeekFragment

class RankingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Titles are looked up by the same position as these fragments, so both lists must grow
     * together.
     */
    private val pageFragments = arrayListOf<Fragment>()
    private val titles = arrayListOf<String>()

    init {
        pageFragments.add(RoomRankWeekFragment())
        pageFragments.add(MonthRankFragment())

        titles.add(ResourceUtils.getString(R.string.voicex_rank_weekly_ranking))
        titles.add(ResourceUtils.getString(R.string.voicex_rank_monthly_ranking))
    }

    override fun getItem(position: Int): Fragment {
        return pageFragments[position]
    }

    override fun getCount(): Int {
        return pageFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
