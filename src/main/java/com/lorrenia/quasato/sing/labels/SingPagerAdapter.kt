/*
 * FragmentStatePagerAdapter over a fixed fragment list that mirrors the page order when the layout
 * is right-to-left.
 */
package com.lorrenia.quasato.sing.labels

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorrenia.framework.utils.ResourceUtils

class SingPagerAdapter(fm: FragmentManager, fragmentList: List<Fragment>) : FragmentStatePagerAdapter(fm) {
    private val fragments = fragmentList

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // Pages are served in reverse order for right-to-left layouts
        return if (ResourceUtils.isRtl()) {
            // With 3 fragments, position 0 maps to index 2 and position 2 maps to index 0.
            fragments[fragments.size - position - 1]
        } else {
            fragments[position]
        }
    }
}
