/*
 * Pages drawer entries in a ViewPager, one page per inner list of groups. Each page inflates its
 * own RecyclerView and gets a fresh LegoAdapter built around the shared interaction. That adapter
 * is fed the page's entities wrapped as DrawerEntryAdapter.Model. setGroups swaps the data, and
 * getItemPosition returning POSITION_NONE makes the pager rebuild every page.
 */
package com.lorrenia.ktvlib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.quavarex.lego.LegoAdapter
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.comment.DrawerEntryAdapter
import com.lorrenia.live.module.drawer.bean.DrawerInfoEntity

class DrawerPagerAdapter(
    private val interaction: DrawerEntryAdapter.DrawerInteraction
) : PagerAdapter() {

    private var groups: List<List<DrawerInfoEntity>>? = null

    /**
     * Null groups yields zero pages.
     */
    override fun getCount(): Int = groups?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater
            .from(container.context)
            .inflate(R.layout.item_ktv_drawer_pager_inner, container, false)
        val sublist = view.findViewById<RecyclerView>(R.id.rcc_sublist)
        val adapter = createAdapter()
        sublist.adapter = adapter
        // getOrNull leaves the page's list empty for a position outside groups instead of
        // throwing.
        groups?.getOrNull(position)?.let {
            adapter.b(it.map { DrawerEntryAdapter.Model(it) })
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The page object is the inflated view itself, so it is removed directly. isViewFromObject
        // relies on the same identity.
        container.removeView((obj as View))
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    fun setGroups(groups: List<List<DrawerInfoEntity>>?) {
        this.groups = groups
        notifyDataSetChanged()
    }

    private fun createAdapter(): LegoAdapter {
        val adapter = LegoAdapter()
        adapter.a(DrawerEntryAdapter(interaction))
        return adapter
    }

    /**
     * Marks every existing page stale on notifyDataSetChanged, so pages are rebuilt from the new
     * groups.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
