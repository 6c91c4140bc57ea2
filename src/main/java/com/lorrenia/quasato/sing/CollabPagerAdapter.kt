/*
 * Pages one SingSubpageFragment per TabBean. setTabs replaces the list and notifies the pager.
 * instantiateItem then pushes the whole tab list, the position and a data source built from the
 * tab's key into each page.
 */
package com.lorrenia.quasato.sing

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.l
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.quasato.sing.bean.TabBean
import java.util.concurrent.CopyOnWriteArrayList

class CollabPagerAdapter(fm: FragmentManager) : l(fm) {
    private var tabs: CopyOnWriteArrayList<TabBean>? = null
    private val tag: String = javaClass.simpleName

    fun setTabs(tabs: CopyOnWriteArrayList<TabBean>?) {
        this.tabs = tabs
        notifyDataSetChanged()
    }

    /**
     * A null tab list gives zero pages.
     */
    override fun getCount(): Int = tabs?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence? {
        val bean = tabs?.get(position)
        return bean?.name ?: ""
    }

    override fun getItem(position: Int): Fragment {
        return SingSubpageFragment.newInstance()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageFragment = super.instantiateItem(container, position) as SingSubpageFragment
        pageFragment.updateTabs(tabs, position)
        tabs?.get(position)?.key?.run {
            // For example, a key of "Pop" gives "sing_pop".
            pageFragment.setPlayDatasource("sing_${toLowerCase()}")
        }
        return pageFragment
    }

    /**
     * Reporting every page as gone makes the ViewPager run instantiateItem again after
     * notifyDataSetChanged, so each page receives the new tabs.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
