package com.lorrenia.baserecord.view.viewpagergallery.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import java.util.LinkedList

/**
 * Pages of a [com.lorrenia.baserecord.view.viewpagergallery.GalleryViewPager], made like list rows:
 * a page that leaves the pager is kept and handed back to [getView] as the convertView of a later
 * page.
 */
abstract class BaseGalleryAdapter : PagerAdapter() {

    private val recycledViews = LinkedList<View>()

    abstract fun getView(position: Int, convertView: View?, parent: ViewGroup?): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position, recycledViews.poll(), container)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        recycledViews.add(view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
