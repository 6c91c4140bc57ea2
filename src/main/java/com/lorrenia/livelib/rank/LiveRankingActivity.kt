/*
 * Shows ranking pages in a swipeable pager with sliding tabs, for the user id passed in the
 * launching intent; the back button closes the screen.
 */
package com.lorrenia.livelib.rank

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R

class LiveRankingActivity : BaseActivity() {

    private val mTabLayout: SlidingTabLayout by bindView(R.id.live_rank_tab_layout)
    private val mViewPager: ViewPager by bindView(R.id.live_rank_view_pager)
    private val mImbBackward: AppCompatImageButton by bindView(R.id.imb_backward)

    private var userId : String ? = null

    private var pagerAdapter: MetricRankPagerAdapter ? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.live_ranking_activity)
        // Read before setupViews because the pager adapter is built with it.
        userId = intent.getStringExtra("user_id")
        setupViews()

    }

    private fun setupViews() {

        mImbBackward.setOnClickListener {
            finish()
        }

        // A missing user_id becomes an empty string, since the adapter takes a non-null value.
        pagerAdapter = MetricRankPagerAdapter(supportFragmentManager, userId ?: "")
        mViewPager.adapter = pagerAdapter
        mTabLayout.setViewPager(mViewPager)
        // Opens on the first tab without a scroll animation.
        mViewPager.setCurrentItem(0, false)

    }

}
