package com.lorrenia.quasato.profile

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.general.bean.TabType
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.profile.profiletab.detail.ProfileTabDetailFragment
import java.util.WeakHashMap

/**
 * The pages of a profile's tabs: the profile tab shows the user's details (ProfileTabDetailFragment)
 * and every other tab lists the user's content of its kind (ProfileDetailFragment). A page keeps its
 * fragment while its tab stays, wherever the tab moves.
 */
class ProfileTabAdapter(fragmentManager: FragmentManager, private val page: String, private val source: String,
                        private var userProfileBean: UserProfileBean?) : FragmentPagerAdapter(fragmentManager) {

    private val tabs = mutableListOf<TabBean>()
    private var userId: String? = null
    private val fragmentCache = WeakHashMap<Int, Fragment>()

    /** The page on screen, as the pager last set it. */
    var primaryItem: Any? = null
        private set

    fun setTabs(tabs: List<TabBean>, userId: String?) {
        this.tabs.clear()
        this.tabs.addAll(tabs)
        this.userId = userId
        notifyDataSetChanged()
    }

    /**
     * Pages made from now on show bean; with refresh, the content pages made already reload when next shown.
     */
    fun updateUserProfile(bean: UserProfileBean, refresh: Boolean) {
        userProfileBean = bean
        if (refresh) {
            fragmentCache.values.filterIsInstance<ProfileDetailFragment>().forEach { it.setNeedsRefresh(true) }
        }
    }

    /** The position of the tab whose kind is named key; 0 when no tab has it. */
    fun indexOfTab(key: String): Int = tabs.indexOfFirst { it.key?.name == key }.coerceAtLeast(0)

    fun getCachedFragment(position: Int): Fragment? = fragmentCache[position]

    override fun getItem(position: Int): Fragment {
        val tab = tabs[position]
        val fragment = if (tab.key == TabType.PROFILE) {
            ProfileTabDetailFragment.newInstance(source, page, userProfileBean)
        } else {
            ProfileDetailFragment.newInstance(userId ?: "", tab, source = source, page = page)
        }
        fragmentCache[position] = fragment
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        (item as? Fragment)?.let { fragmentCache[position] = it }
        return item
    }

    // A tab keeps its fragment under its kind, so a page follows its tab when the tabs change.
    override fun getItemId(position: Int): Long = (tabs[position].key?.ordinal ?: position).toLong()

    override fun getItemPosition(item: Any): Int = POSITION_NONE

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        primaryItem = item
    }

    override fun getPageTitle(position: Int): CharSequence = tabs[position].name ?: ""

    override fun getCount(): Int = tabs.size
}
