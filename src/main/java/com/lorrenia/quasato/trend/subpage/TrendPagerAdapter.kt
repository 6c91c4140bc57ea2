/*
 * Provides the trend screen's pager pages from a list of tabs, choosing each page's fragment by
 * the tab's categoryId and remembering created fragments by position. Setting tabs calls
 * notifyDataSetChanged, and getItemPosition answers POSITION_NONE, so every page is rebuilt.
 * Lookups by tab type go through findTabIndex, which tries type 5 when type 2 is absent.
 * createDefaultTabs gives the four pinned tabs used when no other list is set.
 */
package com.lorrenia.quasato.trend.subpage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.network.interceptor.PlaceholderInterceptor
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.view.BasePagerAdapter
import com.lorrenia.quasato.country.CountryUtils
import com.lorrenia.quasato.trend.subpage.billboard.TrendBillboardFragment
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem
import com.lorrenia.quasato.user.UserPreferences
import java.util.WeakHashMap

open class TrendPagerAdapter(fm: FragmentManager, behavior: Int) : BasePagerAdapter(fm, behavior) {

    companion object {
        /**
         * Read once, when the companion is first initialised. Later changes to the base URL are
         * not seen by these tab callbacks.
         */
        val baseUrl: String = "${RetrofitFactory.getBaseUrl()}"

        /**
         * List order, not categoryId, sets the positions: following(1) is at 0, popular(2) at 1,
         * billboard(4) at 2 and nearby(3) at 3.
         */
        fun createDefaultTabs(): ArrayList<TabCategory> {
            val trendTabs = ArrayList<TabCategory>()
            val followTab = TabCategoryItem()
            followTab.categoryId = 1
            followTab.name = "following"
            followTab.callback = PlaceholderInterceptor.applyPlaceholders("$baseUrl/sm/feeds/following")
            followTab.pinned = true
            followTab.key = "Following"
            trendTabs.add(followTab)
            val leadBoardTab = TabCategoryItem()
            leadBoardTab.categoryId = 2
            leadBoardTab.name = "popular"
            leadBoardTab.callback = PlaceholderInterceptor.applyPlaceholders("$baseUrl/moment/popular")
            leadBoardTab.pinned = true
            leadBoardTab.key = "Popular"
            trendTabs.add(leadBoardTab)
            val billBoardTab = TabCategoryItem()
            billBoardTab.categoryId = 4
            billBoardTab.name = "billboard"
            billBoardTab.callback = PlaceholderInterceptor.applyPlaceholders("${baseUrl}/sm/feeds/channel?channel_id=2")
            billBoardTab.pinned = true
            billBoardTab.key = "Billboard"
            trendTabs.add(billBoardTab)
            val nearTab = TabCategoryItem()
            nearTab.categoryId = 3
            nearTab.name = "nearby"
            nearTab.callback = PlaceholderInterceptor.applyPlaceholders("$baseUrl/sm/users/nearby")
            nearTab.pinned = true
            nearTab.key = "Nearby"
            trendTabs.add(nearTab)
            return trendTabs
        }

        /**
         * 根据 tab 类型找到 tabs 中的位置
         *
         * @param tabs 带找到的 tabs 列表
         * @param tabType 要找的 tab 类型
         * @param fallback fallback 值
         *
         * @return 找到的位置, 或 fallback 值
         */
        fun findTabIndex(tabs: List<TabCategory>?, tabType: Int, fallback: Int = 0): Int {
            // Returns the first match. Null tabs give no match.
            tabs?.forEachIndexed { i, tab ->
                if (tabType == tab.categoryId) {
                    return i
                }
            }

            // 找不到类型 2 时改找类型 5
            if (tabType == 2) {
                // The recursion ends here because 5 is not 2. For tabs of types [1, 5, 3], type 2
                // gives 1. If both types are absent, the fallback is returned.
                return findTabIndex(tabs, 5, fallback)
            }

            return fallback
        }
    }

    private var fragmentManager: FragmentManager? = fm
    private var behavior: Int = behavior
    private val fragmentCache = WeakHashMap<Int, Fragment>()

    var tabs: List<TabCategory>? = null
        set(value) {
            field = value
            // Together with getItemPosition returning POSITION_NONE, a new list rebuilds every
            // page, not just the ones that changed.
            notifyDataSetChanged()
        }

    /**
     * A null tab, which happens when tabs is null, or an unknown type falls back to
     * TrendTabFragment. Each call makes a new fragment and replaces the cache entry at that
     * position.
     */
    override fun getItem(position: Int): Fragment {
        val tab = tabs?.get(position)
        val fragment: Fragment = when (tab?.categoryId) {
            1 -> FollowingFragment.newInstance(tab)
            2 -> TrendPopularFragment.newInstance(tab)
            3 -> TrendNearbyFragment.createWithTabs(tab)
            4 -> TrendBillboardFragment.newInstance(tab)
            5 -> TrendExploreFragment.newInstance(tab)
            else -> TrendTabFragment.newInstance(tab)
        }
        fragmentCache[position] = fragment
        return fragment
    }

    fun getFragmentCache(): WeakHashMap<Int, Fragment> {
        return fragmentCache
    }

    fun getCachedFragment(position: Int): Fragment? {
        // Any position at or beyond count reads position 0's entry. For example, with 4 tabs,
        // position 5 gives fragmentCache[0].
        return if (position >= count) fragmentCache[0] else fragmentCache[position]
    }

    override fun getPageId(position: Int): Long {
        val tab = tabs?.get(position)
        // With no tab, the position itself becomes the id.
        return tab?.identityHash()?.toLong() ?: position.toLong()
    }

    override fun getCount(): Int {
        return tabs?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val type = tabs?.get(position)?.categoryId
        // 排行榜显示所选国家名
        if (type == 4) {
            // The billboard title shows the country name, or the tab's own name when
            // getCountryName returns null.
            return getCountryName() ?: tabs?.get(position)?.name
        }
        return tabs?.get(position)?.name
    }

    fun indexOfTabType(tabType: Int): Int {
        // Falls back to 0, so a missing type lands on the first page.
        return findTabIndex(tabs, tabType)
    }

    fun findTabIndexOrNull(tabType: Int): Int? {
        // Uses -1 as the fallback, so only a real match, possibly type 5 standing in for type 2,
        // gives a non-null index.
        val index = findTabIndex(tabs, tabType, -1)
        return if (index >= 0) index else null
    }

    fun getTabType(position: Int): Int? {
        return tabs?.get(position)?.categoryId
    }

    fun getTabNames(): List<String> {
        // A null key becomes an empty string, so names stay aligned with tab positions.
        return tabs?.map { it.key ?: "" } ?: emptyList()
    }

    fun getTabName(position: Int): String? {
        return getTabNames().getOrNull(position)
    }

    fun getCountryName(): CharSequence? {
        // The stored billboard country wins unless it is empty. In that case the user's country
        // code is used. An empty or null name is turned into null so that getPageTitle falls back.
        val billBoardCountry = if (AppPreferences.billBoardCountry.isEmpty()) UserPreferences.countryCode else AppPreferences.billBoardCountry
        val countryName = CountryUtils.getName(billBoardCountry)
        return if (countryName.isNullOrEmpty()) null else countryName
    }

    override fun getItemPosition(`object`: Any): Int {
        // 刷新时重建所有页面
        return POSITION_NONE
    }


}
