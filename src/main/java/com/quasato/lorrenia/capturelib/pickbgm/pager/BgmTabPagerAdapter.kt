package com.quasato.lorrenia.capturelib.pickbgm.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmSelectListener
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmTabBean
import com.quasato.lorrenia.capturelib.pickbgm.ui.BgmListFragment

/**
 * The music picker's tabs: one recordings list per tab, each handing a picked music to listener.
 */
class BgmTabPagerAdapter(fm: FragmentManager, behavior: Int, private val listener: BgmSelectListener?) :
        FragmentStatePagerAdapter(fm, behavior) {

    private var tabs: List<BgmTabBean> = emptyList()

    fun setTabs(tabs: List<BgmTabBean>) {
        this.tabs = tabs
        notifyDataSetChanged()
    }

    fun getTitle(position: Int): String? = tabs.getOrNull(position)?.name

    /** The position of the tab with this key; the first tab when no tab has it. */
    fun getPosition(key: String?): Int = tabs.indexOfFirst { it.key == key }.coerceAtLeast(0)

    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getItem(position: Int): Fragment {
        val tab = tabs[position]
        return BgmListFragment.newInstance(tab.key, tab.key, listener)
    }

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = getTitle(position)
}
