/*
 * Hosts a user's tabbed profile pages. A ViewPager is filled by ProfileTabAdapter, and a
 * SlidingTabLayout is bound to it; both are built from the arguments that newInstance packs.
 * onViewCreated wires the pager, builds the tab list through updateTabs, selects a default tab and
 * subscribes to RxBus events. Visibility is forwarded to cached LazyLoadFragment children through
 * onVisible and onInvisible on page change, hide, show, resume and pause. currentPosition
 * remembers the last selected page, so the outgoing child can be told it is no longer visible.
 */
package com.lorrenia.quasato.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.LazyLoadFragment
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.general.bean.TabType
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.profile.badge.ProfileBadgeHolder
import com.lorrenia.quasato.profile.badge.ProfileToggleState
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 个人主页之单元集页面
 */
class ProductsFragment : BaseFragment2(), LogSource {
    private lateinit var vpgPager: ViewPager
    private lateinit var vtbPager: SlidingTabLayout
    private lateinit var pagerAdapter: ProfileTabAdapter
    private var topLine: View? = null

    /**
     * Lazy, so the arguments bundle is read on first access; the !! throws if no arguments were
     * set on this fragment.
     */
    private val userProfileBean: UserProfileBean? by lazy { arguments!!.getParcelable<UserProfileBean>("key_profile_user") }
    private val userId: String? by lazy { arguments!!.getString("user_id") }
    /**
     * Read eagerly when the fragment is constructed, unlike the lazy argument-backed fields.
     */
    private val currentUserId: String? = UserManager.getCurrentUserId()
    private val cardKey: String? by lazy { arguments!!.getString("cardKey") }
    private val isCollab: Boolean by lazy { arguments!!.getBoolean("key_card_collab") }

    /**
     * Last page index seen by onPageSelected, used there to notify the outgoing child.
     */
    var currentPosition = 0
    val tabs = arrayListOf<TabBean>()
    /**
     * Reads the tab strip directly, so it must not be used before onViewCreated assigns vtbPager.
     */
    val currentTab: Int
        get() = vtbPager.currentTab

    fun selectPage(pos: Int) {
        vpgPager.currentItem = pos
    }

    fun selectTab(pos: Int) {
        vtbPager.currentTab = pos
        vtbPager.notifyDataSetChanged()
    }

    override fun getPageName(): String {
        // A null page is reported as an empty string, and getSourceName does the same for source.
        return page ?: ""
    }

    override fun getSourceName(): String {
        return source ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vpgPager = view.findViewById(R.id.vpg_pager) as ViewPager
        // Keeps up to 10 pages on each side of the current one instead of destroying them.
        vpgPager.offscreenPageLimit = 10
        pagerAdapter = ProfileTabAdapter(
            childFragmentManager,
            getPageName(),
            getSourceName(),
            userProfileBean)
        vpgPager.adapter = pagerAdapter
        vtbPager = view.findViewById(R.id.vtb_pager) as SlidingTabLayout
        // The strip is bound to the pager before updateTabs, which calls notifyDataSetChanged on
        // the strip.
        vtbPager.setViewPager(vpgPager)
        // userId is passed as the second parameter of updateTabs, named tabBean there, which
        // forwards it to setTabs.
        updateTabs(userProfileBean?.tabs, userId)
        // Runs after updateTabs, so that indexOfTab and the default flags see the final tab list.
        selectDefaultTab()
        //收到事件后切换到第4个标签，RTL时从末尾数起
        addDisposable(RxBus.getInstance().toObservable(ProfileBadgeHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
            // With 7 tabs, RTL picks index 3; with 3 or fewer tabs, index 3 is used even in RTL.
            if (ResourceUtils.isRTL() && tabs.size > 3) {
                vtbPager.currentTab = tabs.size - 4
            } else {
                vtbPager.currentTab = 3
            }
        })
        vpgPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Sends onInvisible to the remembered page, sends onVisible to the new one, then
            // stores the new position. For example, going from page 0 to page 2 notifies child 0
            // as invisible and child 2 as visible.
            override fun onPageSelected(position: Int) {
                (pagerAdapter.getCachedFragment(currentPosition) as? LazyLoadFragment)?.onInvisible()
                (pagerAdapter.getCachedFragment(position) as? LazyLoadFragment)?.onVisible()
                currentPosition = position
            }
        })
        topLine = view.findViewById(R.id.me_top_line) as View
        if (currentUserId != userId) {   //查看别人的主页，隐藏顶部线
            topLine?.visibility = View.GONE
        } else {
            topLine?.visibility = View.VISIBLE
            // Only on the current user's own page: a ProfileToggleState with visible true hides
            // the top line, and any other state shows it.
            addDisposable(RxBus.getInstance().toObservable(ProfileToggleState::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { chagedTime ->
                if (chagedTime.visible) {
                    topLine?.visibility = View.GONE
                } else {
                    topLine?.visibility = View.VISIBLE
                }
            })

        }


    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Notifies the current child only when the tab index lies within the adapter's page range;
        // a -1 or stale index is skipped.
        if (pagerAdapter.count > 0 && currentTab >= 0 && currentTab < pagerAdapter.count) {
            if (!hidden) {
                (pagerAdapter.getCachedFragment(currentTab) as? LazyLoadFragment)?.onVisible()
            } else {
                (pagerAdapter.getCachedFragment(currentTab) as? LazyLoadFragment)?.onInvisible()
            }
        }
    }

    override fun getSubPageName(): String? {
        // Returns null while detached or when there are no pages; otherwise it returns the current
        // child's sub-page name if that child is a LazyLoadFragment.
        return if (isAdded && pagerAdapter.count > 0) {
            (pagerAdapter.getCachedFragment(vpgPager.currentItem) as? LazyLoadFragment)?.getSubPageName()
        } else null
    }

    fun refreshUserProfile(userProfileBean: UserProfileBean?, is_refrash: Boolean) {
        // Ignored when the bean is null or the fragment is not attached.
        if (userProfileBean != null && isAdded) {
            pagerAdapter.updateUserProfile(userProfileBean, is_refrash)
        }
    }

    fun updateTabs(tabs: List<TabBean>?, tabBean: String?) {
        // Returns early while detached, because resources and the views are needed below.
        if (isAdded.not()) return

        this.tabs.clear()

        if (tabs != null) {
            this.tabs.addAll(tabs)
        }

        // The profile tab is inserted at index 0 before any RTL reversal, so it ends up last in
        // RTL. For example, [A, B] becomes [Profile, A, B], then [B, A, Profile].
        this.tabs.add(0, TabBean().apply {
            this.name = resources.getString(R.string.profile)
            this.key = TabType.PROFILE
        })

        if (ResourceUtils.isRTL()) this.tabs.reverse()
        // currentTab reads vtbPager.currentTab, so this assigns the strip its own current index
        // again.
        vtbPager.currentTab = currentTab
        pagerAdapter.setTabs(this.tabs, tabBean)
        vtbPager.notifyDataSetChanged()
        // Among existing ProfileDetailFragment children, the adapter's primary item refreshes at
        // once and every other one is flagged to refresh later.
        childFragmentManager.fragments?.filterIsInstance<ProfileDetailFragment>()?.forEach {
            if (it == pagerAdapter.primaryItem) {
                it.onRefresh()
            } else {
                it.setNeedsRefresh(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (pagerAdapter.count > 0 && currentTab >= 0 && currentTab < pagerAdapter.count) {
            (pagerAdapter.getCachedFragment(currentTab) as? LazyLoadFragment)?.onVisible()
        }
    }

    override fun onPause() {
        // Skipped while hidden, because onHiddenChanged(true) has already sent onInvisible to the
        // current child.
        if (!isHidden) {
            if (pagerAdapter.count > 0 && currentTab >= 0 && currentTab < pagerAdapter.count) {
                (pagerAdapter.getCachedFragment(currentTab) as? LazyLoadFragment)?.onInvisible()
            }
        }
        super.onPause()
    }

    private fun selectDefaultTab() {
        // Selects the page for cardKey, falling back to the MOMENTS tab name. Any tab flagged
        // default then selects that tab on the strip, and if several are flagged, the last one
        // wins.
        selectPage(pagerAdapter.indexOfTab(this.cardKey ?: TabType.MOMENTS.name))
        this@ProductsFragment.tabs.forEachIndexed { index, tabBean -> if (tabBean.default == true) selectTab(index) }
    }

    companion object {
        /**
         * Stores every parameter in the arguments bundle under the keys that the lazy fields and
         * getters read.
         */
        fun newInstance(userId: String?, source: String, page: String, cardKey: String?, userProfileBean: UserProfileBean?, isCollab: Boolean): ProductsFragment {
            val productsFragment = ProductsFragment()
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            bundle.putString("SOURCE", source)
            bundle.putString("PAGE", page)
            bundle.putString("cardKey", cardKey)
            bundle.putParcelable("key_profile_user", userProfileBean)
            bundle.putBoolean("key_card_collab", isCollab)

            productsFragment.arguments = bundle
            return productsFragment
        }
    }

}
