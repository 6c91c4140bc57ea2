/*
 * Shows a ranking panel inside a voice room as a dialog anchored to the bottom of the screen. Its
 * body is a ViewPager of ranking pages supplied by RankingPagerAdapter, with a SlidingTabLayout as
 * the tab strip. The window spans the full width and the screen height minus 95 dp, slides in with
 * a bottom-to-top animation and leaves the room behind it undimmed.
 */
package com.lorrenia.voicex.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.tab.RankingPagerAdapter

/**
 * 语音房内排行榜列表页
 */
class RoomRankListFragment : BaseFragment() {
    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private var pagerAdapter: RankingPagerAdapter? = null

    companion object {
        fun newInstance(): DialogFragment {
            // Typed as DialogFragment, so callers show it as a dialog; no arguments are attached.
            val fragment = RoomRankListFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_room_rank_list_page, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.view_pager)
        // The child fragment manager makes the ranking pages belong to this dialog, so they are
        // removed along with it.
        pagerAdapter = RankingPagerAdapter(childFragmentManager)
        pagerAdapter?.let {
            // A page limit equal to the page count keeps every ranking page alive once created, so
            // switching tabs does not rebuild them.
            viewPager.offscreenPageLimit = it.count
            viewPager.adapter = it
            // Called after the adapter is assigned, because the tab strip builds its tabs from the
            // pager's adapter.
            tabLayout.setViewPager(viewPager)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        //set transparent background
        dialog.window?.run {
            val layoutParams = attributes
            // -1 is MATCH_PARENT. For example, a 2340 px screen at 3x density gives 2340 - 285 =
            // 2055 px of height, leaving a 95 dp gap at the top.
            layoutParams.width = -1
            layoutParams.height = ScreenUtils.getScreenHeight() - DensityUtils.dp2px(95f)
            layoutParams.gravity = Gravity.BOTTOM
            attributes = layoutParams
            setWindowAnimations(R.style.BottomToTopAnim)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val d = dialog
        val window: Window? = d?.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.0f //去背景遮盖
            window.attributes = layoutParams
            // The same size is applied again after super.onStart, so the 95 dp top gap holds once
            // the dialog is shown.
            window.setLayout(-1, ScreenUtils.getScreenHeight() - DensityUtils.dp2px(95f))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
