/*
 * Supplies a three-page pager of RankOuterFragment for one session, in the order rooms, stars,
 * gifters, with titles in the same order. Fragments are built once in init, and only the page
 * matching defaultShowType starts on defaultShowTime. indexOfType and typeForIndex translate
 * between page positions and type strings, and both rely on that order.
 */
package com.lorrenia.voicex.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.fragment.RankOuterFragment

class RankTypePagerAdapter(fm: FragmentManager, session: String, private val defaultShowType: String, private val defaultShowTime: String) : FragmentPagerAdapter(fm) {

    private val pageCount = 3
    private val titles: MutableList<String> = mutableListOf()
    private val fragments: MutableList<Fragment> = mutableListOf()

    init {
        titles.add(ResourceUtils.getString(R.string.voicex_rank_top_rooms))
        titles.add(ResourceUtils.getString(R.string.voicex_rank_top_stars))
        titles.add(ResourceUtils.getString(R.string.voicex_rank_top_gifters))

        fragments.add(createFragment(session, "rooms"))
        fragments.add(createFragment(session, "stars"))
        fragments.add(createFragment(session, "gifters"))
    }

    private fun createFragment(session: String, type: String): Fragment {
        // Example: defaultShowType "stars" and defaultShowTime "month" give the stars page "month"
        // and the other two pages "week".
        return RankOuterFragment.newInstance(session, type, if (defaultShowType == type) defaultShowTime else "week")
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * Unknown type strings map to 0, the rooms page.
     */
    fun indexOfType(type: String): Int {
        return when (type) {
            "rooms" -> {
                0
            }
            "stars" -> {
                1
            }
            "gifters" -> {
                2
            }
            else -> {
                0
            }
        }
    }

    fun typeForIndex(index: Int): String {
        // Any index other than 1 or 2, negatives included, gives "rooms".
        return when (index) {
            1 -> {
                "stars"
            }
            2 -> {
                "gifters"
            }
            else -> {
                "rooms"
            }
        }
    }

}
