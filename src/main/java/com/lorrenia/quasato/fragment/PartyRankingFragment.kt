/*
 * Shows three ranking pages in a pager with a sliding tab strip. The adapter is created the first
 * time onPrimaryChanged runs, whether or not the fragment is primary, and is dropped in
 * onDestroyView, so a recreated view gets a fresh adapter bound to its new pager. Selecting a tab
 * logs a page view named from rankingTabs, using the tab's position.
 */
package com.lorrenia.quasato.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.BaseFragmentPagerAdapter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.ktv.data.FragmentKtvRepositoryImpl
import com.lorrenia.quasato.online.fragment.rank.PartyHomeRankTopGiftersFragment
import com.lorrenia.quasato.online.fragment.rank.PartyHomeRankTopStarsFragment
import com.lorrenia.quasato.user.UserManager

class PartyRankingFragment : BaseFragment3() {

    private var pagerAdapter: RankingPagerAdapter? = null
    private val mTabView: SlidingTabLayout by bindView(R.id.tab_layout)
    private val mPager: ViewPager by bindView(R.id.pager)

    /**
     * Indexed directly by tab position in onTabSelect, so it must list names in adapter order and
     * have as many entries as tabTitles.
     */
    private val rankingTabs = listOf("ranking:toproooms", "ranking:topstars", "ranking:gifters")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_party_ranking, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is attached before any adapter exists; the strip is bound to the pager
        // later, in onPrimaryChanged.
        mTabView.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                EventLogger.getInstance().logPageView(rankingTabs[position], null)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun onPrimaryChanged(isPrimary: Boolean) {
        super.onPrimaryChanged(isPrimary)
        // Runs only while pagerAdapter is null; apply stores the new adapter, sets it on the pager
        // and binds the strip, so later calls reuse it.
        pagerAdapter ?: RankingPagerAdapter(childFragmentManager).apply {
            pagerAdapter = this
            mPager.adapter = this
            mTabView.setViewPager(mPager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter makes the next onPrimaryChanged build and bind a new adapter for
        // the next view.
        pagerAdapter = null
    }

    companion object {
        fun newInstance(): Fragment {
            return PartyRankingFragment()
        }
    }

    class RankingPagerAdapter(fm: FragmentManager) : BaseFragmentPagerAdapter(fm, 0) {
        /**
         * Titles are resolved once, when the adapter is constructed; the page count is taken from
         * this array.
         */
        private val tabTitles: Array<String> =
                arrayOf(
                        ResourceUtils.getString(R.string.party_tab_rank_top_rooms),
                        ResourceUtils.getString(R.string.party_tab_rank_top_stars),
                        ResourceUtils.getString(R.string.party_tab_rank_top_gifters)
                )
        private val mKtvFragmentRepository by lazy { FragmentKtvRepositoryImpl() }

        /**
         * Position 0 gets the room ranking from the KTV repository, and positions 1 and 2 get the
         * star and gifter rankings. Any other position falls back to the room ranking.
         */
        override fun getItem(position: Int) = when (position) {
            0 -> mKtvFragmentRepository.getRankingFragment()
            // The current user id is read when the page fragment is created, not when the adapter
            // is constructed.
            1 -> PartyHomeRankTopStarsFragment.newInstance(UserManager.getCurrentUserId())
            2 -> PartyHomeRankTopGiftersFragment.newInstance(UserManager.getCurrentUserId())
            else -> mKtvFragmentRepository.getRankingFragment()
        }


        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        override fun getCount() = tabTitles.size

    }
}
