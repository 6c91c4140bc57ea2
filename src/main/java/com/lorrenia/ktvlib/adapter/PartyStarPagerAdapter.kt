package com.lorrenia.ktvlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyReceiveTopFragment
import com.lorrenia.ktvlib.fragment.PartySendTopFragment
import com.lorrenia.quasato.ktv.bean.RoomBean

/**
 * A room's stars, one tab each: who received the most gifts in the room and who sent the most,
 * each of today and in all.
 */
class PartyStarPagerAdapter(fm: FragmentManager, private val room: RoomBean?) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = intArrayOf(R.string.party_star_receive, R.string.party_star_send)

    override fun getItem(position: Int): Fragment =
        if (position == 0) PartyReceiveTopFragment.newInstance(room) else PartySendTopFragment.newInstance(room)

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = ResourceUtils.getString(titles[position])
}
