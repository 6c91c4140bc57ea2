/*
 * Creates one BgmVideoFragment per tab position from the inherited tab list and stores it in the
 * inherited fragment cache under that position.
 */
package com.lorrenia.quasato.contentclassify.bgm

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter

class BgmPagerAdapter(private var fm: FragmentManager, private var position: Int = 0) : TrendPagerAdapter(fm, position) {

    override fun getItem(position: Int): Fragment {
        val tabs = tabs
        // When tabs is null, the fragment is created with a null category.
        val fragment = BgmVideoFragment.newInstance(tabs?.get(position))
        getFragmentCache()[position] = fragment
        return fragment
    }
}
