/*
 * Hosts a tabbed rank screen: its arguments supply the session, the starting type and the time,
 * which feed a RankTypePagerAdapter bound to the ViewPager and its SlidingTabLayout. The top
 * background image and the selected-tab text color follow the current page. They are recomputed
 * when a swipe settles and the themed index is cached in the image view's tag. In the current
 * session, a history link reopens the rank screen for the previous session, carrying over the
 * visible type and its time.
 */
package com.lorrenia.voicex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.tab.RankTypePagerAdapter

class RankFragment : BaseFragment2() {
    private var adapter: RankTypePagerAdapter? = null
    private lateinit var ivBack: ImageView
    private lateinit var tvHistory: TextView
    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tvTitle: TextView
    private lateinit var ivBg: ImageView

    /**
     * Defaults used when the arguments lack these keys; onCreate overwrites them before
     * onViewCreated reads them.
     */
    private var rankSession = "cur_session"
    private var rankType = "rooms"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rankSession = arguments?.getString("rank_session") ?: "cur_session"
        rankType = arguments?.getString("rank_type") ?: "rooms"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_voicex_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivBack = view.findViewById(R.id.imb_backward)
        tvHistory = view.findViewById(R.id.txt_history)
        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.view_pager)
        tvTitle = view.findViewById(R.id.txt_title)
        ivBg = view.findViewById(R.id.iv_top_background)

        // rank_time is read only here, falling back to "week"; the session and type come from the
        // fields set in onCreate.
        adapter = RankTypePagerAdapter(
            childFragmentManager,
            rankSession,
            rankType,
            arguments?.getString("rank_time") ?: "week"
        )
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)
        // The history link shows only in the current session. In any other session the else branch
        // also retitles the screen with the history string, and the link stays invisible but keeps
        // its layout space.
        tvHistory.visibility = if (rankSession == "cur_session") View.VISIBLE else View.INVISIBLE.also {
            tvTitle.text = ResourceUtils.getString(R.string.voicex_rank_history)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Themes on SETTLING rather than waiting for IDLE, so colors change as the page
                // snaps into place; updateBackground ignores repeated calls for an already themed
                // page.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    updateBackground()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // Opens on the tab matching the requested type, or on tab 0 when the adapter or its answer
        // is null; the following updateBackground then themes whichever page is current.
        tabLayout.currentTab = adapter?.indexOfType(rankType) ?: 0
        updateBackground()
        ivBack.setOnClickListener {
            activity?.finish()
        }

        tvHistory.setOnClickListener {
            // instantiateItem reaches the current page's fragment so that its selected time can be
            // passed along; pages that are not a RankOuterFragment fall back to "week", and an
            // unknown type falls back to "rooms".
            adapter?.instantiateItem(viewPager, viewPager.currentItem)?.let { fragment ->
                ActivityJumpUtil.startVoicexRank(
                    context,
                    "previous_session",
                    adapter?.typeForIndex(viewPager.currentItem) ?: "rooms",
                    if (fragment is RankOuterFragment) fragment.getCurrentRankTime() else "week"
                )
            }
        }


    }

    private fun updateBackground() {
        // The tag holds the page index last themed; a match means the image and color are already
        // right, so nothing is reloaded.
        val tag = ivBg.tag
        if (tag is Int && tag == viewPager.currentItem)
            return
        val theme = getPageTheme(viewPager.currentItem)
        ivBg.setImageResource(theme.first)
        ivBg.tag = viewPager.currentItem
        tabLayout.setTextSelectColor(ResourceUtils.getColor(theme.second))
    }

    /**
     * 返回top页面资源id信息
     */
    private fun getPageTheme(currentItem: Int): Pair<Int, Int> {
        // Maps a page index to (background drawable, selected text color): 1 gives the stars
        // theme, 2 the gifters theme, and 0 or any other index the rooms theme.
        return when (currentItem) {
            2 -> Pair(
                R.drawable.bg_voicex_rank_top_gifters,
                R.color.ktvlib_top_gifters_text_color
            )

            1 -> Pair(
                R.drawable.bg_voicex_rank_top_stars,
                R.color.ktvlib_top_stars_text_color
            )
            else -> Pair(
                R.drawable.bg_voicex_rank_top_rooms,
                R.color.ktvlib_top_rooms_text_color
            )
        }
    }

    companion object {
        /**
         * Stores the three values under the same keys that onCreate and onViewCreated read back.
         */
        fun newInstance(rankSession: String, rankType: String, rankTime: String): RankFragment {
            val fragment = RankFragment()
            val args = Bundle()
            args.putString("rank_session", rankSession)
            args.putString("rank_type", rankType)
            args.putString("rank_time", rankTime)
            fragment.arguments = args
            return fragment
        }
    }
}
