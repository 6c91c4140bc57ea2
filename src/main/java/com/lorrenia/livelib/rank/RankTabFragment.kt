/*
 * Hosts the daily, weekly and monthly boards of one rank type inside a tab strip and pager, built
 * from its type and user arguments. The pager is filled by a TimeRankPagerAdapter on the child
 * fragment manager, and the about icon opens the rule dialog of whichever board is current.
 */
package com.lorrenia.livelib.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.view.NoScrollViewPager

class RankTabFragment : BaseFragment2() {

    private val tabLayout: SlidingTabLayout by bindView(R.id.live_rank_tab_layout)
    private val viewPager: NoScrollViewPager by bindView(R.id.live_rank_view_pager)
    private val tabAbout: ImageView by bindView(R.id.live_rank_tab_about)
    private var adapter: TimeRankPagerAdapter? = null

    private var rankType = ""
    private var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rankType = arguments?.getString("rank_type") ?: ""
        userId = arguments?.getString("user_id") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_rank_type_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLayout.setSnapOnTabClick(true)
        // With three pages, a limit of 2 keeps all of them alive whichever tab is selected.
        viewPager.offscreenPageLimit = 2
        viewPager.setScroll(false)
        // The child fragment manager ties the nested list fragments to this fragment; rankType and
        // userId are already set by onCreate at this point.
        adapter = TimeRankPagerAdapter(childFragmentManager, rankType, userId)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)
        // Selects the first tab, daily, without a scroll animation.
        viewPager.setCurrentItem(0,false)

        tabAbout.setOnClickListener {
            // instantiateItem hands back the fragment already shown for that position,
            // including one restored by the fragment manager after recreation.
            val fragment = adapter?.instantiateItem(viewPager, viewPager.currentItem)
            // instantiateItem returns Any, and only RankListFragment has showRuleDialog, so any
            // other result is ignored.
            if (fragment is RankListFragment) {
                fragment.showRuleDialog()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(type: String, userId: String): RankTabFragment {
            val typeFragment = RankTabFragment()
            val bundle = Bundle()
            bundle.putString("rank_type", type)
            bundle.putString("user_id", userId)
            typeFragment.arguments = bundle
            return typeFragment
        }
    }
}
