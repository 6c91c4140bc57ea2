package com.lorrenia.framework.view

import androidx.fragment.app.FragmentManager

/**
 * A fragment pager whose pages are known by an id of their own (getPageId) rather than by their
 * position, so that a page keeps its fragment when pages are added or moved, and a new page at an
 * old position gets a new fragment.
 */
abstract class BasePagerAdapter(fm: FragmentManager, behavior: Int) : BaseFragmentPagerAdapter(fm, behavior) {

    /**
     * The page's id; its position by default.
     */
    open fun getPageId(position: Int): Long = position.toLong()

    final override fun getItemId(position: Int): Long = getPageId(position)
}
