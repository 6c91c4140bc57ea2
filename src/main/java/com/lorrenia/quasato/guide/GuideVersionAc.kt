/*
 * Runs the paged guide: a ViewPager of GuideFragment pages, a circle indicator, a title line and a
 * skip button. onCreate loads the titles before setupPager. setupPager sizes the indicator from
 * the titles and adds a page listener that keeps currentPage, the title and the indicator in step
 * with the selected page. The skip button and a long enough left swipe on the last page both lead
 * to closeGuide, which moves on through ProfileNavigator and finishes the activity.
 */
package com.lorrenia.quasato.guide

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.banner.CircleIndicator
import com.lorrenia.quasato.util.ProfileNavigator

class GuideVersionAc : BaseActivity() {
    private var pager: ViewPager? = null
    private var indicator: CircleIndicator? = null
    private var guideText: TextView? = null
    private var skipButton: TextView? = null

    /**
     * touchDownX is stored on ACTION_DOWN and compared with touchUpX on ACTION_UP.
     */
    private var touchDownX: Float = 0f
    private var touchUpX: Float = 0f
    private var currentPage: Int = 0
    private val titles = ArrayList<String>()
    private val mPagerAdapter by lazy { GuideFragmentAdapter(supportFragmentManager) }
    private val screenWidth: Int by lazy { ScreenUtils.getScreenWidth() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_guide_newers)
        pager = findViewById(R.id.view_pager)
        indicator = findViewById(R.id.indicator)
        guideText = findViewById(R.id.guide_text)
        skipButton = findViewById(R.id.skip_guide)

        // Titles must be loaded before setupPager, which sizes the indicator from them and reads
        // titles[0].
        titles.addAll(GuidePages.getTitles())
        skipButton?.setOnClickListener {
            closeGuide()
        }
        setupPager()
    }

    fun setupPager() {
        indicator?.setCircleCount(titles.size)
        indicator?.mCurrentCircle = R.drawable.guide_viewpaper_point2
        indicator?.mOtherCircle = R.drawable.guide_viewpaper_point1

        pager?.adapter = mPagerAdapter
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                guideText?.text = titles[position]
                indicator?.setActivePos(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Sets the indicator for the page shown at start, before any page change reaches the
        // listener.
        indicator?.setActivePos(pager?.currentItem ?: 0)

        guideText?.text = titles[0]

        pager?.setOnTouchListener(touchListener)
    }

    // A swipe to the left of at least a quarter of the screen on the last page closes the guide
    private val touchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchDownX = event.x
            MotionEvent.ACTION_UP -> {
                touchUpX = event.x
                // This only applies on the last page (index 2 with three titles) and only when the
                // finger moved left.
                if (currentPage == titles.size - 1 && (touchDownX - touchUpX > 0)) {
                    // With a 1080 px screen the threshold is 270 px: a swipe from x=900 to 600
                    // closes the guide, while a swipe from 900 to 700 does not.
                    if (touchDownX - touchUpX >= screenWidth / 4) {
                        closeGuide()
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_in)
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the ViewPager still handles its own
        // scrolling.
        false
    }

    private fun closeGuide() {
        indicator?.resetDrawables()
        ProfileNavigator.navigateNext(this)
        finish()
    }

    override fun isSwipeBackEnabled(): Boolean = true

    override fun onPrepare() {
    }

    class GuideFragmentAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = GuideFragment.newInstance(position)

        /**
         * The count comes from the titles, while getItem's position indexes the image list, so the
         * two lists must match.
         */
        override fun getCount(): Int = GuidePages.getPageCount()

    }
}
