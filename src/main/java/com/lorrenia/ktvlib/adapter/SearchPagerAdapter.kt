package com.lorrenia.ktvlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.fragment.SearchRoomFragment
import com.lorrenia.voicex.fragment.SearchUserFragment

class SearchPagerAdapter(fragmentManager: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fragmentManager) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    private val hints = ArrayList<String>()

    /**
     * fragments, titles and hints are parallel lists indexed by page position: user search first,
     * then room search (the order is reversed in RTL).
     */
    init {
        fragments.add(SearchUserFragment())
        fragments.add(SearchRoomFragment())

        titles.add(ResourceUtils.getString(R.string.voicex_search_user))
        titles.add(ResourceUtils.getString(R.string.voicex_search_room))

        hints.add(ResourceUtils.getString(R.string.voicex_search_user_name_or_id_hint))
        hints.add(ResourceUtils.getString(R.string.party_search_room_hint_748))

        // In RTL the fragments, titles and hints are reversed together, so each page keeps its
        // own title and hint.
        if (ResourceUtils.isRtl()) {
            fragments.reverse()
            titles.reverse()
            hints.reverse()
        }
    }

    /**
     * This always returns the instance created in init, so a page is never built twice by this
     * adapter.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return  titles[position]
    }

    fun getHint(position: Int) : String {
        return hints[position]
    }
}
