/*
 * Shows a family's rankings as tabs over a ViewPager. The family id goes from newInstance's
 * arguments into the presenter and from there into the pager adapter, which builds the child
 * ranking pages. currentTab follows the selected page, so visibility logging and tab selection
 * both use it. Page views are logged when the fragment becomes visible and on each page change,
 * and refresh is handed to whichever page the pager currently shows.
 */
package com.lorrenia.quasato.familylib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter.FamilyRankPagerAdapter
import com.lorrenia.quasato.familylib.base.FamilyRankPresenter
import com.lorrenia.quasato.familylib.base.PresenterHost
import com.lorrenia.quasato.familylib.presenter.FamilyHomeDefaultPresenter
import com.lorrenia.quasato.general.list.VisibilityAware

class FamilyHomeRankFragment : MvpPageFragment<FamilyRankPresenter, PresenterHost>(), PresenterHost, VisibilityAware {
    private val mTabView by bindView<TabLayout>(R.id.tab_layout)
    private val mPager by bindView<ViewPager>(R.id.pager)

    /**
     * Read from resources when the fragment is constructed; the same array feeds both the adapter
     * titles and the manually added tabs.
     */
    private val tabTitles = ResourceUtils.getStringArray(R.array.family_home_rank_tab_titles)
    private var pagerAdapter: FamilyRankPagerAdapter? = null
    /**
     * Index of the last selected page; stays 0 until onPageSelected runs.
     */
    private var currentTab = 0

    override fun createPresenter(): FamilyRankPresenter {
        val presenter = FamilyHomeDefaultPresenter()
        // Null when the fragment was created without newInstance, since only newInstance fills the
        // "id" argument.
        presenter.setFamilyId(arguments?.getString("id"))
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_home_rank, container, false)
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        if (!isVisibleToUser) return
        // Becoming visible logs two events: this container's name first, then the name of the
        // active tab's page.
        EventLogger.getInstance().logPageView(getCurrentPageName(), null, null, null)
        // Falls back to the contributor tab when the adapter is not set up yet
        EventLogger.getInstance().logPageView(pagerAdapter?.getPageName(currentTab) ?: "family_ranking_contributor", null, null, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages are held by childFragmentManager, so this fragment owns them; the family id comes
        // from the presenter set up in createPresenter.
        pagerAdapter = FamilyRankPagerAdapter(childFragmentManager, presenter.getFamilyId())
        mPager.adapter = pagerAdapter
        pagerAdapter?.setTitles(tabTitles)
        // Runs after the adapter is on the pager, because setupWithViewPager reads pages and
        // titles from it.
        setupTabs()
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the visibility log in onVisibilityChanged in step with the page the user
                // chose.
                currentTab = position
                EventLogger.getInstance().logPageView(pagerAdapter?.getPageName(position), null, null, null)
            }

        })
    }

    private fun setupTabs() {
        tabTitles.forEachIndexed { _, s ->
            mTabView.addTab(mTabView.newTab().setText(s))
        }
        // With autoRefresh false, the tabs are not rebuilt when the adapter's data changes later.
        mTabView.setupWithViewPager(mPager, false)
        // Selects page 0 on first setup, or the last page recorded in currentTab.
        mTabView.getTabAt(currentTab)?.select()
    }

    /**
     * The home's pull to refresh reloads the ranking shown; nothing happens before the adapter
     * exists. The ranking pages follow their own visibility as pages of this tab's pager.
     */
    override fun refresh() = refreshCurrentPage(true)

    /**
     * The safe cast skips the refresh when no page exists at the current index or the page does
     * not implement VisibilityAware.
     */
    override fun refreshCurrentPage(reload: Boolean) {
        (pagerAdapter?.getFragment(mPager.currentItem) as? VisibilityAware)?.refreshCurrentPage(reload)
    }

    override fun getCurrentPageName(): String {
        return "family_main_ranking"
    }


    companion object Factory {
        /**
         * The id is stored under "id", the key createPresenter reads back.
         */
        fun newInstance(id: String?): Fragment {
            return FamilyHomeRankFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }
    }
}
