/*
 * Makes one LiveHallCategoryFragment for each category from the source and the category's id. A
 * position-to-page map is filled in instantiateItem and emptied in destroyItem, so getFragment
 * finds only the pages the pager holds at that moment. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * only the page on screen is resumed.
 */
package com.lorrenia.livelib.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorrenia.livelib.fragment.LiveHallBaseFragment
import com.lorrenia.livelib.fragment.LiveHallCategoryFragment
import com.lorrenia.quasato.live.model.LiveCategory

/** The live hall's pages: one category page a tab, titled with the category's name. */
class HallPagerAdapter(fm: FragmentManager, private val source: String?, private val categories: List<LiveCategory>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = SparseArray<LiveHallBaseFragment>()

    /**
     * A null source is passed on as an empty string.
     */
    override fun getItem(position: Int): Fragment = LiveHallCategoryFragment.newInstance(source ?: "", categories[position].id)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = super.instantiateItem(container, position)
        // The page may be restored from saved state without getItem being called, so it is
        // recorded here instead of in getItem.
        if (page is LiveHallBaseFragment) pages.put(position, page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        pages.remove(position)
        super.destroyItem(container, position, item)
    }

    override fun getCount(): Int = categories.size

    override fun getPageTitle(position: Int): CharSequence? = categories[position].name

    /** The page shown at position, if it is made. */
    fun getFragment(position: Int): LiveHallBaseFragment? = pages.get(position)
}
