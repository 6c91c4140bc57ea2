/*
 * Pages the sing tabs in a ViewPager, with one fragment for each TabCategoryItem in tabs. Tabs
 * keyed "nearby" or "recommend" get a SingSubpageFragment, and every other tab gets a
 * SingSubpageFragment2. createFragment picks the class, and instantiateItem then sets up each
 * returned fragment with its channel data and a play data source built from the tab key. Replacing
 * tabs calls notifyDataSetChanged, and because getItemPosition answers POSITION_NONE, the pager
 * rebuilds every page.
 */
package com.lorrenia.quasato.sing

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.framework.view.BaseFragmentPagerAdapter
import com.lorrenia.quasato.sing.bean.TabBean
import com.lorrenia.quasato.sing.subpage2.SingSubpageFragment
import com.lorrenia.quasato.sing.subpage2.SingSubpageFragment2
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem
import java.util.concurrent.CopyOnWriteArrayList

class SingTabAdapter(fm: FragmentManager) : BaseFragmentPagerAdapter(fm, 0) {

    /**
     * Assigning a new list refreshes the pager, and a null list gives zero pages.
     */
    var tabs: CopyOnWriteArrayList<TabCategoryItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var sortable: Boolean = false

    private val tag = javaClass.simpleName

    override fun getCount(): Int {
        return tabs?.size ?: 0
    }


    override fun getPageTitle(position: Int): CharSequence {
        return tabs?.get(position)?.name
            ?: ""
    }

    override fun getItem(position: Int): Fragment {
        return createFragment(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        // The key is lowercased for the data source, so a tab key of "Recommend" gives
        // "sing_recommend".
        if (isFeedTab(position) && fragment is SingSubpageFragment) {
            fragment.setCurrentChannel(tabs, position)
            fragment.setReloadPending(sortable)
            tabs?.get(position)?.key?.let {
                fragment.setPlayDataSource("sing_" + it.lowercase())
            }
        } else if (fragment is SingSubpageFragment2) {
            fragment.setTabs(buildTabList(position), 0)
            tabs?.get(position)?.key?.let {
                fragment.setPlayDatasource("sing_" + it.lowercase())
            }
        }
        return fragment
    }

    /**
     * A null list or a position outside it falls to the else branch and gives a
     * SingSubpageFragment2.
     */
    private fun createFragment(position: Int): Fragment {
        return when (tabs?.getOrNull(position)?.key) {
            "nearby",
                "recommend" -> {
                    SingSubpageFragment.newInstance()
            }
            else -> {
                SingSubpageFragment2.newInstance()
            }
        }
    }

    private fun isFeedTab(position: Int): Boolean {
        return when (tabs?.getOrNull(position)?.key) {
            "recommend",
            "nearby" -> true
            else -> false
        }
    }

    /**
     * Wraps only the tab at position as a one-element list, which is empty when toTabBean returns
     * null.
     */
    private fun buildTabList(position: Int): CopyOnWriteArrayList<TabBean> {
        return CopyOnWriteArrayList(arrayListOf<TabBean>().also {
            tabs?.get(position)?.toTabBean()?.also { item -> it.add(item) }
        })
    }

    fun getTabKey(position: Int): String? {
        return tabs?.getOrNull(position)?.key
    }

    override fun getItemPosition(item: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    companion object
}
