/*
 * Shows live-room drawer entries in a bottom-sheet dialog as swipeable pages of up to 8 entries,
 * with each page a 4-column grid. configureWindow binds the views and calls initItems. initItems
 * shows LiveCache.drawerItems when it is non-empty, and otherwise requests the list. On success
 * the list is cached and shown. On failure, non-anchors fall back to a gift-shop request and
 * anchors fall back to four built-in entries. The field `items` is the shared working list:
 * insertItemAt and the fallbacks add to it, and applyItems replaces it and rebuilds the pages and
 * the indicator count.
 */
package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.model.response.GiftShopInfoResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveDrawerItemBean
import com.lorrenia.livelib.bean.LiveDrawerListResponse
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.cache.LiveCache
import com.lorrenia.livelib.event.LiveMarkerEvent
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.adapter.DrawerAdapter
import com.lorrenia.quasato.general.view.banner.CircleIndicator
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.NobleUserModel

class LiveDrawerDialog(activity: Activity) : ResizableDialog(activity), DialogInterface.OnDismissListener, View.OnClickListener {

    private lateinit var closeView: View
    private lateinit var viewPager: ViewPager
    private lateinit var pageAdapter: PageAdapter
    private lateinit var indicator: CircleIndicator
    /**
     * Holds a click listener, not an adapter. Each page reads it through getDrawerAdapter only
     * when that page is instantiated, so pages that already exist keep the listener they were
     * built with.
     */
    private var drawerAdapter: DrawerAdapter.OnDrawerItemClickListener? = null
    private var pageCount = 0
    /**
     * Working list that the fallback paths add to before copying it into applyItems.
     */
    private val items = ArrayList<LiveDrawerItemBean>()

    override fun onClick(view: View) {
        if (view == closeView) {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_live_room_drawer
    }

    /**
     * Binds the drawer views and sets up the pager.
     */
    override fun configureWindow(window: Window?) {
        // With a null window the lateinit views stay unset, so resetPager and applyItems need an
        // earlier call that had a non-null window.
        window ?: return
        closeView = window.findViewById<View>(R.id.icon_close)
        viewPager = window.findViewById<ViewPager>(R.id.drawer_pager)
        indicator = window.findViewById<CircleIndicator>(R.id.indicator)
        pageAdapter = PageAdapter()
        // Keeps up to three pages on each side of the current one alive instead of re-inflating
        // them.
        viewPager.setOffscreenPageLimit(3)
        viewPager.adapter = pageAdapter
        // Runs after the adapter is attached, because applyItems passes its pages to pageAdapter.
        initItems()
        closeView.setOnClickListener(this)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                indicator.setActivePos(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Uses the cached drawer list if present, otherwise requests it.
     */
    private fun initItems() {
        // A cached non-empty list skips the network entirely. Clearing it is the only way to force
        // a new request here.
        val cached = LiveCache.drawerItems
        if (cached != null && !cached.isEmpty()) {
            applyItems(cached)
            return
        }
        // The noble entry survives only on the failure path. A successful loadDrawerList calls
        // applyItems, which replaces `items` and drops it. loadGiftShop keeps it and puts the shop
        // entry in front of it.
        if (!LiveManager.isAnchor()) {
            val nobleItem = buildNobleItem()
            insertItemAt(nobleItem)
        }
        loadDrawerList()
    }

    /**
     * Uses a fresh adapter so no old pages linger, then clears `items` so entries from the
     * previous load are not duplicated.
     */
    fun resetPager() {
        pageAdapter = PageAdapter()
        viewPager.adapter = pageAdapter
        items.clear()
        initItems()
    }

    /**
     * Callers pass ArrayList(items) rather than `items` itself, because clearing the field first
     * would otherwise empty the list being copied.
     */
    private fun applyItems(list: List<LiveDrawerItemBean>) {
        items.clear()
        items.addAll(list)
        // On an empty list it returns early, so the previous pages and indicator count stay on
        // screen.
        if (items.isEmpty()) return
        updateLyricItem(items)
        // 8 items per page
        pageCount = if (items.size < 8) 1
        else {
            if (items.size % 8 != 0) items.size / 8 + 1
            else items.size / 8
        }
        indicator.setCircleCount(pageCount)

        var exhaustedCount = 0
        val pages = ArrayList<List<LiveDrawerItemBean>>()
        for (i in 0 until pageCount) {
            // Shadows the field. This is the single page being filled.
            val items = ArrayList<LiveDrawerItemBean>()
            var j = 0
            // Takes the next run of up to 8 entries from `list`, and exhaustedCount carries the
            // position from one page to the next.
            while (j < 8 && exhaustedCount < list.size) {
                val item = list[exhaustedCount]
                items.add(item)
                exhaustedCount++
                j++
            }
            if (!items.isEmpty()) {
                pages.add(items)
            }
        }
        pageAdapter.setData(pages)
    }

    private fun updateLyricItem(list: List<LiveDrawerItemBean>) {
        // Mutates the first "lyric" entry in place, so the cached bean changes too. While the
        // switch is on, the entry offers the close action, and while it is off, the open action.
        val bean = list.firstOrNull { it.type == "lyric" }
        bean?.let {
            if (LiveConfigHolder.lyricSwitch) {
                it.name = ResourceUtils.getString(R.string.live_drawer_lyric_close)
                it.iconResId = R.drawable.ic_live_drawer_lyric_close
            } else {
                it.name = ResourceUtils.getString(R.string.live_drawer_lyric_open)
                it.iconResId = R.drawable.ic_live_drawer_lyric_open
            }
        }
    }

    /**
     * A null bean is ignored. The default index of -1 appends, and any index of 0 or more inserts
     * there.
     */
    private fun insertItemAt(bean: LiveDrawerItemBean?, index: Int = -1) {
        if (bean == null) return
        if (index >= 0) items.add(index, bean)
        else items.add(bean)
    }

    /**
     * Returns null unless a user exists, the noble feature is open and iconUrl is non-empty.
     */
    private fun buildNobleItem(): LiveDrawerItemBean? {
        var bean: LiveDrawerItemBean? = null
        var model: NobleUserModel? = null
        if (UserManager.getUser() != null) {
            model = UserManager.getUser()!!.nobleUserModel
        }
        if (model != null && model.isOpenNoble && !TextUtils.isEmpty(model.iconUrl)) {
            bean = LiveDrawerItemBean(
                -1,
                ResourceUtils.getString(R.string.live_noble),
                model.iconUrl!!, model.nobleUrl!!,
                "noble", 0
            )
            return bean
        }
        return bean

    }

    private fun loadGiftShop() {
        // Only reached from reloadItems for non-anchors. Both the success and error callbacks end
        // by showing the current `items`.
        val baseResponseCallback = ModelCallback<GiftShopInfoResponse>(object : ResponseCallback<GiftShopInfoResponse>() {
            override fun onSuccess(response: GiftShopInfoResponse) {
                val shopInfo = response.shop_info
                // When shop_info is null, nothing is shown, because neither callback branch runs
                // applyItems.
                if (shopInfo != null) {
                    val bean = LiveDrawerItemBean(
                        -1,
                        ResourceUtils.getString(R.string.live_store),
                        shopInfo.icon_url, shopInfo.shop_url,
                        "shop", 0
                    )
                    // Puts the shop entry first, ahead of the noble entry, or appends it when the
                    // list is empty.
                    val index = if (items.size > 0) 0 else -1
                    insertItemAt(bean, index)
                    applyItems(ArrayList(items))
                }
            }

            override fun showError(code: Int, msg: String?) {
                applyItems(ArrayList(items))
            }
        })
        HttpClient.API.getGiftShopInfo()
            .compose(RxCache.passThroughTransformer<GiftShopInfoResponse>())
            .subscribe(baseResponseCallback)
        addDisposable(baseResponseCallback.disposable)
    }

    private fun loadDrawerList() {

        val callback = object : ApiSubscriber<LiveDrawerListResponse>() {

            // Network errors and API errors both fall through to the same fallback.
            override fun onNetworkError() {
                reloadItems()
            }

            override fun onFinish() {

            }

            override fun onSuccess(response: LiveDrawerListResponse) {
                // Null data leaves the dialog without pages and does not trigger the fallback.
                response.data?.let {
                    // Caching here lets later initItems calls and hasNewItems use this list
                    // without a request.
                    LiveCache.drawerItems = it
                    RxBus.getInstance().post(LiveMarkerEvent())
                    // Passes the cached list itself, so updateLyricItem edits the cached beans.
                    applyItems(LiveCache.drawerItems)
                }
            }

            override fun showError(
                code: Int,
                s: String
            ) {
                reloadItems()

            }

        }
        LiveApiRepository.api.getDrawerInfos(
            LiveManager.getLiveId()
        )
            .compose(RxCache.passThroughTransformer())
            .subscribe(callback)
        addDisposable(callback.disposable)


    }

    /**
     * Non-anchors get only the gift-shop attempt. Anchors get sounds, effects, beauty and filter
     * appended in that order after any existing entries.
     */
    private fun reloadItems() {
        if (!LiveManager.isAnchor()) {
            loadGiftShop()
            return
        }
        // 音效
        insertItemAt(
            LiveDrawerItemBean.buildDefaultItem(
                ResourceUtils.getString(
                    R.string.live_sounds
                ), R.drawable.live_drawer_sound_effects, "sounds"
            )
        )
        // 特效
        insertItemAt(
            LiveDrawerItemBean.buildDefaultItem(
                ResourceUtils.getString(
                    R.string.live_effects
                ), R.drawable.live_drawer_effects, "effects"
            )
        )
        // 美颜
        insertItemAt(
            LiveDrawerItemBean.buildDefaultItem(
                ResourceUtils.getString(
                    R.string.recorderlib_video_facetheme_title
                ), R.drawable.live_drawer_magic, "beauty_magic"
            )
        )
        // 滤镜
        insertItemAt(
            LiveDrawerItemBean.buildDefaultItem(
                ResourceUtils.getString(
                    R.string.recorderlib_video_filters_title
                ), R.drawable.live_drawer_filter, "filter"
            )
        )
        applyItems(ArrayList(items))
    }

    fun setDrawerAdapter(listener: DrawerAdapter.OnDrawerItemClickListener?) {
        drawerAdapter = listener
    }

    fun getDrawerAdapter(): DrawerAdapter.OnDrawerItemClickListener? {
        return drawerAdapter
    }

    override val dialogWidth: Int
        get() = -1

    override fun isBottomSheet(): Boolean {
        return true
    }

    private inner class PageAdapter : PagerAdapter() {

        private var pages: List<List<LiveDrawerItemBean>> = ArrayList()

        /**
         * instantiateItem returns the RecyclerView itself as the page key, so identity comparison
         * is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return pages.size
        }

        /**
         * The page layout's root must be a RecyclerView for the cast below.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view =
                LayoutInflater.from(container.context)
                    .inflate(R.layout.dialog_layout_live_room_drawer_page, container, false)
            val pager = view as RecyclerView
            // Four columns, so a full page of 8 entries fills two rows.
            pager.setLayoutManager(GridLayoutManager(activity, 4))
            // Each page gets its own DrawerAdapter over its slice of the list.
            val adapter = DrawerAdapter(activity)
            adapter.setItems(pages[position])
            adapter.setOnItemClickListener(getDrawerAdapter())
            pager.setAdapter(adapter)
            container.addView(pager)
            return pager
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

            container.removeView(obj as View)
        }

        /**
         * Keeps the passed list by reference.
         */
        fun setData(datas: List<List<LiveDrawerItemBean>>) {
            pages = datas
            notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Needs no dialog instance. It returns false when the cache is null or empty, and true as
         * soon as any cached entry has isShowNew set.
         */
        fun hasNewItems(): Boolean {
            if (LiveCache.drawerItems != null && !LiveCache.drawerItems.isEmpty()) {
                for (bean in LiveCache.drawerItems) {
                    if (bean.isShowNew) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
