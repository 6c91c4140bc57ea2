/*
 * A two-level drawer pager: the outer adapter makes one page per DrawerGroupEntity, and each page
 * holds its own inner ViewPager with a CircleIndicator. The inner pager is fed by a
 * DrawerPagerAdapter that gets the group's items cut into chunks of PAGE_SIZE, and the shared
 * interaction is handed to every one of those inner adapters. setGroups replaces the list and
 * notifies. getItemPosition then makes every outer page get rebuilt.
 */
package com.lorrenia.ktvlib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrenia.live.widget.CircleIndicator
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.comment.DrawerEntryAdapter
import com.lorrenia.live.module.drawer.bean.DrawerGroupEntity
import kotlin.math.ceil
import kotlin.math.min

class DrawerPagerAdapter2(private val interaction: DrawerEntryAdapter.DrawerInteraction): PagerAdapter() {
    companion object {
        const val PAGE_SIZE = 8
    }

    private var groups: List<DrawerGroupEntity>? = null

    /**
     * Before setGroups is called, groups is null and the pager shows no pages.
     */
    override fun getCount(): Int = groups?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence {
        return groups?.getOrNull(position)?.title ?: ""
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_ktv_drawer_pager_outer, container, false)

        val viewPager = view.findViewById<ViewPager>(R.id.vpg_pager)
        val indicator = view.findViewById<CircleIndicator>(R.id.cpi_pager)
        indicator.setViewPager(viewPager)

        // A fresh inner adapter is made for every outer page. With 19 items the chunking below
        // makes ceil(19/8)=3 sublists covering indices 0–7, 8–15 and 16–18. An empty list makes
        // none, and a missing group or null items passes null.
        val adapter = DrawerPagerAdapter(interaction)
        // split the group's entries into pages of PAGE_SIZE
        adapter.setGroups(groups?.getOrNull(position)?.items?.let { items ->
            (0 until ceil(items.size * 1.0f / PAGE_SIZE).toInt()).map { page ->
                items.subList(page * PAGE_SIZE, min((page + 1) * PAGE_SIZE, items.size))
            }
        })
        viewPager.adapter = adapter

        container.addView(view)
        return view
    }

    /**
     * instantiateItem returns the inflated view itself as the page key, so identity with the view
     * is the match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and re-instantiate every page after
     * setGroups, because a page view keeps no link to the group it was built from.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    fun setGroups(data: List<DrawerGroupEntity>) {
        groups = data
        notifyDataSetChanged()
    }
}
