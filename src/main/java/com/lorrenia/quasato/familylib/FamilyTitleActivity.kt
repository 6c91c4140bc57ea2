package com.lorrenia.quasato.familylib

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.familylib.ui.FamilyAnnouncementFragment
import com.lorrenia.quasato.familylib.ui.FamilyTitleFragment

/**
 * A family's titles (the link imy://family/title?familyId=ID&sub_page=N, which the members list's
 * titles button opens): a tab of the members who hold a title and each title's rules
 * ([FamilyTitleFragment]), and a tab of the title rules that the owner and managers write
 * ([FamilyAnnouncementFragment]); sub_page 1 opens the second.
 */
class FamilyTitleActivity : BaseActivity() {

    override fun getPageName(): String = "family_title"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_title)
        val tabs = arrayOf(getString(R.string.familylib_title_tab), getString(R.string.familylib_title_rules))
        val viewPager = findViewById<ViewPager>(R.id.vp_title)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = tabs.size

            override fun getItem(position: Int): Fragment =
                if (position == 0) FamilyTitleFragment() else FamilyAnnouncementFragment()

            override fun getPageTitle(position: Int): CharSequence = tabs[position]
        }
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        viewPager.currentItem = if (intent.getStringExtra("sub_page") == "1") 1 else 0
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }
}
