/*
 * The pages are the panel views themselves, so each page's key object is its own view and
 * isViewFromObject compares by identity.
 */
package com.lorrenia.live.module.gift.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.live.model.GiftTab
import com.lorrenia.live.module.gift.view.select.GiftPanelView

/**
 * The gift selector's tabs: one panel a page, titled by its tab.
 */
class GiftPagerAdapter2(private val panels: List<GiftPanelView>, private val tabs: List<GiftTab>) : PagerAdapter() {

    override fun getCount(): Int = panels.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val panel = panels[position]
        (panel.parent as? ViewGroup)?.removeView(panel)
        container.addView(panel)
        return panel
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * getOrNull gives a null title when there are fewer tabs than panels.
     */
    override fun getPageTitle(position: Int): CharSequence? = tabs.getOrNull(position)?.title
}
