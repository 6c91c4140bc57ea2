/*
 * The page shows loading, then either content or an empty or error state. These are driven by the
 * presenter through the FamilySquareView callbacks, and showTabs builds the pager once the tab
 * list arrives.
 */
package com.lorrenia.quasato.familylib

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.familylib.base.FamilySquareView
import com.lorrenia.quasato.familylib.bean.FamilySquareBean
import com.lorrenia.quasato.familylib.presenter.FamilySquarePresenter
import com.lorrenia.quasato.familylib.ui.FamilyRankFragment
import com.lorrenia.quasato.familylib.ui.FamilySearchFragment

/**
 * The family square (the link imy://family/square, which the family home's rank buttons open): a
 * page of each tab that the server lists (recommended families, the experience rank, each a
 * [FamilyRankFragment]) and, from its search button, the family search ([FamilySearchFragment])
 * over it, which back closes.
 */
class FamilySquareActivity : BaseActivity(), FamilySquareView {

    /**
     * Attached in onCreate and detached in onDestroy, so its results reach this page only while it
     * exists.
     */
    private val presenter = FamilySquarePresenter()
    private lateinit var contentContainer: ContentContainer
    private lateinit var viewPager: ViewPager

    override fun getPageName(): String = "family_square"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_square)
        contentContainer = findViewById(R.id.cc_square)
        viewPager = findViewById(R.id.vp_square)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_search).setOnClickListener {
            // The search is added over the pager on the back stack, so back pops it before leaving
            // the page.
            supportFragmentManager.beginTransaction().add(R.id.lyt_square, FamilySearchFragment()).addToBackStack(null).commit()
        }
        // Tapping the error or empty state reloads the tabs.
        contentContainer.setWarningClickListener { presenter.loadData() }
        presenter.attachView(this)
        presenter.loadData()
    }

    override fun onDestroy() {
        presenter.detachView(false)
        super.onDestroy()
    }

    override fun showLoading() = contentContainer.showLoading()

    override fun showEmpty() = contentContainer.showEmpty()

    override fun showError(message: String) = contentContainer.showError(message)

    override fun showTabs(model: FamilySquareBean) {
        contentContainer.showContent()
        // A null tab list gives a pager with no pages rather than failing.
        val tabs = model.tabLists.orEmpty()
        // Only the visible tab's fragment is resumed; the others stay created but paused.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = tabs.size

            // Every page gets its own tab plus the rules shared by all tabs.
            override fun getItem(position: Int): Fragment = FamilyRankFragment.newInstance(tabs[position], model.rules)

            override fun getPageTitle(position: Int): CharSequence? = tabs[position].name
        }
    }
}
