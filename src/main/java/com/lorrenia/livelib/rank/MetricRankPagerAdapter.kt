/*
 * Pager adapter for two metric tabs, received diamonds and sent gifts, each a RankTabFragment for
 * the same user.
 */
package com.lorrenia.livelib.rank

import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import java.lang.ref.WeakReference

class MetricRankPagerAdapter(fm: FragmentManager, private val userId: String) : FragmentPagerAdapter(fm) {
    private var tabCount = 2
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    private val fragmentCache = ArrayMap<Int, WeakReference<Fragment>>(tabCount)

    init {
        initTabs()
    }

    /**
     * Titles and fragments are matched by index, so their order and count must agree with
     * tabCount; getItem and getPageTitle throw for positions past these lists.
     */
    private fun initTabs() {
        titles.add(ResourceUtils.getString(R.string.live_rank_diamonds_got))
        titles.add(ResourceUtils.getString(R.string.live_rank_gifts_sent))

        fragments.add(RankTabFragment.newInstance("diamonds_got", userId))
        fragments.add(RankTabFragment.newInstance("gifts_sent", userId))
    }

    /**
     * Returns the fragment built in init, so each position hands back the same instance on every
     * call.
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
