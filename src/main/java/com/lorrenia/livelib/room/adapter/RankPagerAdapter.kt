/*
 * Builds a two-tab pager of ranking lists for one user, labelled today and total. Both fragments
 * are created at construction, and getItem returns the prebuilt one for its position. The
 * constructor fails if fm is null (the !! operator) or if mUserId does not parse as a Long.
 */
package com.lorrenia.livelib.room.adapter

import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import com.lorrenia.livelib.rank.overall.RankListFragment
import java.lang.ref.WeakReference

class RankPagerAdapter(fm: FragmentManager?, private val mUserId: String) : FragmentPagerAdapter(fm!!) {
    private val pageCount = 2
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    /**
     * Weak references keyed by page position, filled in by getItem.
     */
    private val fragmentRefs = ArrayMap<Int, WeakReference<Fragment>>(pageCount)

    init {
        initTabs()
    }

    private fun initTabs() {
        titles.add(ResourceUtils.getString(R.string.party_rank_today))
        titles.add(ResourceUtils.getString(R.string.party_rank_total))
        // The two pages differ only in the last argument. They pair by index with the titles added
        // above.
        fragments.add(RankListFragment.newInstance(mUserId.toLong(),"send","24"))
        fragments.add(RankListFragment.newInstance(mUserId.toLong(),"send","total"))
    }

    /**
     * Always returns the same instance for a position and records a weak reference to it.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = fragments[position]
        fragmentRefs.put(position, WeakReference(fragment))
        return fragment
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    companion object
}
