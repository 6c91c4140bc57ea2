package com.lorrenia.quasato.adapter

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.BasePagerAdapter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import com.lorrenia.zeldaplugin.provider.PluginManager
import java.lang.ref.WeakReference

/**
 * The plaza's pages (fragment/EntertainmentFragment): the solo party rooms, the live hall and the
 * multi-guest party rooms, as the party-room and live plugins give them; with tabStatus 12 the live
 * page is left out. A page keeps its fragment (its id is its kind) when the pages change.
 */
class TabPagerAdapter(fm: FragmentManager, behavior: Int) : BasePagerAdapter(fm, behavior) {

    /** The tabStatus that the pages were made for. */
    var variant = AppPreferences.instance.tabStatus
        private set

    /** The fragment of each position, once made. */
    val fragmentCache = SparseArray<WeakReference<Fragment>>()

    private var pages = pagesOf(variant)

    /** Makes the pages again for the tabStatus now kept. */
    fun refresh() {
        variant = AppPreferences.instance.tabStatus
        pages = pagesOf(variant)
        fragmentCache.clear()
        notifyDataSetChanged()
    }

    /** The position of the page of that name ("solo", "live", "multiguest"); the first if none. */
    fun getTabPosition(name: String): Int = pages.indexOf(name).coerceAtLeast(0)

    override fun getCount(): Int = pages.size

    override fun getPageId(position: Int): Long = ALL.indexOf(pages[position]).toLong()

    override fun getPageTitle(position: Int): CharSequence = when (pages[position]) {
        SOLO -> ResourceUtils.getString(R.string.entertainment_tab_solo)
        LIVE -> ResourceUtils.getString(R.string.live_live)
        else -> ResourceUtils.getString(R.string.entertainment_tab_multiguest)
    }

    override fun getItem(position: Int): Fragment {
        fragmentCache.get(position)?.get()?.let { return it }
        val fragment = when (pages[position]) {
            SOLO -> PluginManager.navigate(KtvFragmentProvider.MODULE, "/getPartyFeedSoloFragment") as Fragment
            LIVE -> LiveInterface.liveHallFragment
            else -> PluginManager.navigate(KtvFragmentProvider.MODULE, "/getPartyFeedMultiVoiceFragment") as Fragment
        }
        fragmentCache.put(position, WeakReference(fragment))
        return fragment
    }

    /** Every page is looked up again after refresh (by its id, so a page that stays keeps its fragment). */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    private companion object {
        const val SOLO = "solo"
        const val LIVE = "live"
        const val MULTIGUEST = "multiguest"
        val ALL = listOf(SOLO, LIVE, MULTIGUEST)

        fun pagesOf(tabStatus: Int) = if (tabStatus == 12) listOf(SOLO, MULTIGUEST) else ALL
    }
}
