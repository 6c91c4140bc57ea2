/*
 * Pages of the song picker, one per tab: updateTabs replaces the list and notifies the pager,
 * getItem builds a SongPickFragment from the tab's url and key, and every page shares the same
 * listener.
 */
package com.lorrenia.recorder.recorderlib.picksong.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongTabBean
import com.lorrenia.recorder.recorderlib.picksong.presenter.SongSelectListener
import com.lorrenia.recorder.recorderlib.picksong.ui.SongPickFragment

/**
 * One song list page per tab of the song picker; a song picked on any page goes to the listener.
 */
class PickSongPagerAdapter(fm: FragmentManager, behavior: Int, private val listener: SongSelectListener?) :
        FragmentStatePagerAdapter(fm, behavior) {

    private var tabs: List<PickSongTabBean> = emptyList()

    fun updateTabs(tabs: List<PickSongTabBean>) {
        this.tabs = tabs
        notifyDataSetChanged()
    }

    /**
     * Gives null for a position outside the list instead of throwing.
     */
    fun getTabName(position: Int): String? = tabs.getOrNull(position)?.name

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = getTabName(position)

    /**
     * POSITION_NONE makes the pager drop and rebuild every page after updateTabs, so no page of a
     * replaced tab is kept.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getItem(position: Int): Fragment {
        val tab = tabs[position]
        return SongPickFragment.create(tab.url, tab.key, listener)
    }
}
