package com.lorrenia.ktvlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyReceiveRankDailyFragment
import com.lorrenia.ktvlib.fragment.PartyReceiveRankTotalFragment
import com.lorrenia.ktvlib.fragment.PartySendRankDailyFragment
import com.lorrenia.ktvlib.fragment.PartySendRankTotalFragment
import com.lorrenia.quasato.ktv.bean.RoomBean

/**
 * A room's stars, one tab each: who received the most gifts in the room today and in all, and who
 * sent the most today and in all.
 */
class PartyStarPagerAdapter(fm: FragmentManager, private val room: RoomBean?) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = intArrayOf(R.string.party_star_receive_daily, R.string.party_star_receive_total,
        R.string.party_star_send_daily, R.string.party_star_send_total)

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> PartyReceiveRankDailyFragment.newInstance(room)
        1 -> PartyReceiveRankTotalFragment.newInstance(room)
        2 -> PartySendRankDailyFragment.newInstance(room)
        else -> PartySendRankTotalFragment.newInstance(room)
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = ResourceUtils.getString(titles[position])
}
