/*
 * Hosts a tabbed pager for one session and rank type, whose pages come from
 * RankSessionPagerAdapter, and opens the rule dialog for the page in view. onCreate reads the
 * arguments that pick the session, the type and the first tab to show. onViewCreated then finds
 * the views, attaches the adapter and tab bar, selects the tab and wires the rule button. Index 1
 * is treated as "month" and every other index as "week", both when choosing the start tab and in
 * getCurrentRankTime.
 */
package com.lorrenia.voicex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.tab.RankSessionPagerAdapter

class RankOuterFragment : BaseFragment2() {

    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tvRule: TextView
    private var adapter: RankSessionPagerAdapter? = null
    private var session = "cur_session"
    private var rankType = "rooms"
    private var defaultShowTime = "week"

    companion object {
        fun newInstance(rankSession: String, rankType: String, rankTime: String): RankOuterFragment {
            val instance = RankOuterFragment()
            val bundle = Bundle()
            bundle.putString("rank_session", rankSession)
            bundle.putString("rank_type", rankType)
            // This key differs from RankInnerFragment's "rank_time", and onCreate here reads
            // "default_show_time".
            bundle.putString("default_show_time", rankTime)
            instance.arguments = bundle
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = arguments?.getString("rank_session") ?: "cur_session"
        rankType = arguments?.getString("rank_type") ?: "rooms"
        defaultShowTime = arguments?.getString("default_show_time") ?: "week"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_voicex_rank_outer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.view_pager)
        tvRule = view.findViewById(R.id.tv_rank_rule)

        adapter = RankSessionPagerAdapter(childFragmentManager, session, rankType)
        viewPager.adapter = adapter
        // The limit equals the page count, so all pages stay created while the user switches tabs.
        viewPager.offscreenPageLimit = adapter?.count ?: 1
        tabLayout.setViewPager(viewPager)

        // Any value other than "month", including a typo, opens the first tab.
        viewPager.currentItem = if (defaultShowTime == "month") 1 else 0

        tvRule.setOnClickListener {
            // Asks the adapter for the fragment at the current position; the dialog opens only if
            // it is a RankInnerFragment that already holds a rule.
            val fragment = adapter?.instantiateItem(viewPager, viewPager.currentItem)
            if (fragment is RankInnerFragment) {
                fragment.getRankRule()?.let {
                    RankRuleDialog.newInstance(it).showAllowingStateLoss(childFragmentManager, "")
                }
            }
        }

        // rules are not shown for the previous session
        tvRule.visibility = if (session == "previous_session") View.INVISIBLE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Works only after onViewCreated, because reading the lateinit viewPager before then throws.
     */
    fun getCurrentRankTime(): String {
        return if (viewPager.currentItem == 1) "month" else "week"
    }
}
