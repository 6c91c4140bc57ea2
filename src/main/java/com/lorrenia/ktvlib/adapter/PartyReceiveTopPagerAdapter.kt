/*
 * Serves the two pages of a room's receive ranking to a tab pager. Position 0 is the daily list
 * and any other position is the total list. Both are built for the same room, and their titles
 * come from the string resources in titles.
 */
package com.lorrenia.ktvlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.BaseFragmentPagerAdapter
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyReceiveRankDailyFragment
import com.lorrenia.ktvlib.fragment.PartyReceiveRankTotalFragment
import com.lorrenia.quasato.ktv.bean.RoomBean

/** The receive ranking's periods of a room, one tab each: today and in all. */
class PartyReceiveTopPagerAdapter(fm: FragmentManager, private val room: RoomBean?) :
    BaseFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The tab titles in page order. Their count sets getCount, so the order must match the one
     * getItem uses.
     */
    private val titles = intArrayOf(R.string.party_star_receive_daily, R.string.party_star_receive_total)

    override fun getItem(position: Int): Fragment =
        if (position == 0) PartyReceiveRankDailyFragment.newInstance(room) else PartyReceiveRankTotalFragment.newInstance(room)

    override fun getCount(): Int = titles.size

    /**
     * The position indexes titles directly, so only 0 and 1, the range getCount reports, are
     * valid.
     */
    override fun getPageTitle(position: Int): CharSequence = ResourceUtils.getString(titles[position])
}
