/*
 * Supplies the billboard's fragment tabs. buildChannels decides which channel categories appear,
 * and getItem maps each category id to a fragment built with that channel's URL, keeping it in
 * fragmentCache for getCachedFragment. reloadChannels rebuilds the list, and because
 * getItemPosition reports POSITION_NONE, every page is recreated afterwards.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.framework.network.interceptor.PlaceholderInterceptor
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.BaseFragmentPagerAdapter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter
import com.lorrenia.quasato.trend.tabchannel.DiyCategory
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel
import com.lorrenia.quasato.user.UserPreferences
import java.util.WeakHashMap

class BillboardPagerAdapter(private var fm: FragmentManager, private var behavior: Int) : BaseFragmentPagerAdapter(fm, behavior) {

    /**
     * Filled by getItem for each position and read only by getCachedFragment.
     */
    private val fragmentCache = WeakHashMap<Int, Fragment>()

    var channels: List<TabCategory>? = buildChannels()
        private set

    fun reloadChannels() {
        channels = buildChannels()
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the channel with categoryId 1. buildChannels adds that channel first
     * when it is present, so the result is either 0 or null.
     */
    fun findAreaPosition(): Int?{
        for (i in 0 until count) {
            val channel = channels?.get(i)
            val categoryId = channel?.categoryId
            if (categoryId != null && categoryId == 1) {
                return i
            }
        }
        return null
    }

    /**
     * Category 1 gives the region fragment, 2 gives rising stars, and 0 or any other id gives top
     * trending. A missing callback passes an empty URL.
     */
    override fun getItem(position: Int): Fragment {
        val categoryType: Int? = channels?.get(position)?.categoryId
        val url =  channels?.get(position)?.callback?:""
        when (categoryType) {
            1 -> return BillboardRegionFragment.newInstance(url).also {
                fragmentCache[position] = it
            }
            0 -> return TopTrendingFragment.newInstance(url).also {
                fragmentCache[position] = it
            }
            2 -> return RisingStarsFragment.newInstance(url).also {
                fragmentCache[position] = it
            }
            else -> return TopTrendingFragment.newInstance(url).also {
                fragmentCache[position] = it
            }

        }
    }

    /**
     * A position at or past count falls back to the fragment at position 0. The result is null if
     * getItem has not created that fragment.
     */
    fun getCachedFragment(position: Int):Fragment? {
        return if (position<count){
            fragmentCache[position]
        }else{
            fragmentCache[0]
        }
    }


    override fun getCount(): Int {
        return channels?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return channels?.get(position)?.name
    }

    /**
     * Uses the channel's identityHash() when a channel exists at that position, and otherwise the
     * position itself.
     */
    override fun getItemId(position: Int): Long {
        return (channels?.get(position)?.identityHash() ?: position).toLong()
    }

    /**
     * Reporting every page as gone makes the pager create fresh fragments after reloadChannels.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Example: an empty billboard country with user country "ID" gives area, top trending and
     * rising stars. Billboard country "US" gives only the last two.
     */
    private fun buildChannels(): ArrayList<TabCategory> {
        val areaCode = AppPreferences.billBoardCountry
        val mList = arrayListOf<String>("IN","ID")
        val list = ArrayList<TabCategory>()

        val channelArea = DiyCategory().apply {
            categoryId = 1
            name = (TrendTabChannel.getCurrentProvinceName() ?: "")
            callback = PlaceholderInterceptor.applyPlaceholders(TrendPagerAdapter.baseUrl + "/moment/billboard/region-viral")
            pinned = true
            key = "area"
        }

        // The region tab needs a supported or unset billboard country and a supported user country
        if (mList.contains(areaCode) || areaCode.isEmpty()){
            mList.forEach {
                if(UserPreferences.instance.countryCode==it) {
                    list.add(channelArea)
                    // This only skips to the next code. A user country can equal at most one
                    // entry, so the area tab is added at most once.
                    return@forEach
                }
            }
        }

        val channelHotBillboard = DiyCategory().apply {
            categoryId = 0
            name = ResourceUtils.getString(R.string.top_trending)
            callback = PlaceholderInterceptor.applyPlaceholders(TrendPagerAdapter.baseUrl + "/moment/billboard/top-trending")
            pinned = true
            key = "hot"
        }
        list.add(channelHotBillboard)

        val channelRisingStars = DiyCategory().apply {
            categoryId = 2
            name = ResourceUtils.getString(R.string.rising_stars)
            callback = PlaceholderInterceptor.applyPlaceholders(TrendPagerAdapter.baseUrl + "/moment/billboard/rising-stars")
            pinned = true
            key = "rising"
        }
        list.add(channelRisingStars)
        return list
    }

}
