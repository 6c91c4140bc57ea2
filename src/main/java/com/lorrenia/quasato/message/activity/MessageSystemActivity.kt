/*
 * Shows system notifications in a tab strip bound to a pager that holds one system notification
 * fragment. The views are wired in onContentChanged, which setContentView triggers, so the layout
 * is in place before the bound views are first used. The starting tab comes from the sub_page
 * extra, and selecting or reselecting a tab hides its badge.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.fragment.SystemNotificationFragment

class MessageSystemActivity : BaseActivity(), OnTabSelectListener {

    /**
     * Accepts sub_page as either a string or an int: "1" gives 1. A non-numeric string such as
     * "x", or a missing extra, yields 0, and an int extra is used as is.
     */
    private val fragmentIndex: Int by lazy {
        val index = intent.getStringExtra("sub_page")
        if (index != null)
            index.toIntOrNull() ?: intent.getIntExtra("sub_page", 0)
        else
            intent.getIntExtra("sub_page", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_system)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        mIvBack.setOnClickListener { finish() }
        val titles = ResourceUtils.getStringArray(R.array.message_system_titles)
        val fragmentList = arrayListOf(
            SystemNotificationFragment.newInstance(
                getCurrentPageName(),
                getSourceName()
            ) as Fragment
        )
        mTabLayout.setViewPager(mViewPager, titles, this, fragmentList)
        // Set after setViewPager so the index refers to the pages just bound.
        mTabLayout.currentTab = fragmentIndex
        mTabLayout.setOnTabSelectListener(this)
    }

    override fun onTabSelect(position: Int) {
        mTabLayout.hideMsg(position)
    }

    override fun onTabReselect(position: Int) {
        mTabLayout.hideMsg(position)
    }

    private val mViewPager by bindView<ViewPager>(R.id.message_view_pager)
    private val mTabLayout by bindView<SlidingTabLayout>(R.id.sing_tab_layout)
    private val mIvBack by bindView<ImageView>(R.id.iv_back)

    override fun getCurrentPageName(): String = "notification_system"

    companion object
}
