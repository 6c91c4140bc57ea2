/*
 * Pager adapter for three time windows of one rank type, each a RankListFragment for the given
 * type and user.
 */
package com.lorrenia.livelib.rank

import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import java.lang.ref.WeakReference

class TimeRankPagerAdapter(fm: FragmentManager, private val rankType: String, private val userId: String) : FragmentPagerAdapter(fm) {
    private var tabCount = 3
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    private val fragmentCache = ArrayMap<Int, WeakReference<Fragment>>(tabCount)

    init {
        initTabs()
    }

    /**
     * Titles and fragments share indexes, so each list and tabCount must stay at three and in the
     * same daily, weekly, monthly order.
     */
    private fun initTabs() {
        //日榜
        val daily = ResourceUtils.getString(R.string.live_rank_daily)
        titles.add(daily)
        //周榜
        val weekly = ResourceUtils.getString(R.string.live_rank_weekly)
        titles.add(weekly)
        //月榜
        val monthly = ResourceUtils.getString(R.string.live_rank_monthly)
        titles.add(monthly)

        fragments.add(RankListFragment.newInstance(rankType, "daily", userId))
        fragments.add(RankListFragment.newInstance(rankType, "weekly", userId))
        // The time keys sent here must match the cases in RankListFragment.getSourceType; monthly
        // falls to its else branch.
        fragments.add(RankListFragment.newInstance(rankType, "monthly", userId))
    }

    /**
     * Returns the instance built in init, so repeated calls for a position give the same fragment.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = fragments[position]
        fragmentCache.put(position, WeakReference(fragment))
        return fragment
    }

    override fun getCount(): Int {
        return tabCount
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
