/*
 * Splits a gift list into grid pages of eight, each a RecyclerView with its own adapter, serves
 * them to a ViewPager, and tracks one selected gift across all pages. loadGifts must run first: it
 * fills three parallel per-page lists of views, adapters and models, and every lookup and
 * selection method walks the model lists. The same object is also the page-change listener, which
 * records the visible page, and the click listener for every page, which uses that page to move
 * the selection and report it to GiftPanelActions. Subclasses choose the cell adapter and the
 * model type.
 */
package com.lorrenia.live.module.gift.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.listener.GiftClickListener
import com.lorrenia.live.module.gift.listener.GiftPanelActions
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel

/**
 * 礼物列表 ViewPager 适配器
 */
abstract class GiftPagerAdapter(
        private var context: Context? = null,
        private var listener: GiftPanelActions? = null
) : PagerAdapter(), ViewPager.OnPageChangeListener, GiftClickListener {

    /**
     * Set only by onPageSelected, so it is correct only while this adapter is registered as the
     * ViewPager's page-change listener; onGiftSelected treats it as the page of the clicked cell.
     */
    private var currentPage: Int = 0
    // 礼物列表加载成功
    var isLoaded: Boolean = false
        private set

    private val columnCount: Int = 4
    private val rowCount: Int = 2
    /**
     * The three lists are indexed by page, and one index must mean the same page in all of them,
     * which is why they are always cleared and reversed together.
     */
    private var pageViews: ArrayList<RecyclerView> = ArrayList()
    private var adapters: ArrayList<c_2> = ArrayList()
    private var pageModels: MutableList<MutableList<BaseGiftComponentModel>> = ArrayList()

    /**
     * Index of the selected cell within selectedPage, or -1 for none; selectDefaultGift sets the
     * page but leaves this value alone.
     */
    private var selectedIndex: Int = -1
    var selectedPage: Int = -1
        private set

    /**
     * 加载数据
     */
    fun loadGifts(giftList: List<GiftInfoModel>) {
        // The old pages and the selection are dropped first, so a second load replaces the pages
        // instead of adding to them.
        clearPages()

        // 每次显示数
        val countPerPage: Int = columnCount * rowCount
        val size: Int = giftList.size

        // 遍历所有的待显示礼物
        var index: Int = 0
        // Example: 19 gifts with 8 per page give pages of 8, 8 and 3. An empty list gives no
        // pages, but it is still marked loaded and onGiftsLoaded is still called.
        while (index < size) {
            val tempList: MutableList<GiftInfoModel> = ArrayList()
            var i: Int = 0
            while (i < countPerPage && index < size) {
                tempList.add(giftList[index])
                index++
                i++
            }

            val adapter = createAdapter(context)
            // context must be non-null once there is at least one gift, or this throws.
            val recyclerView = RecyclerView(context!!)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            recyclerView.apply {
                isFocusableInTouchMode = false
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                layoutManager = GridLayoutManager(this@GiftPagerAdapter.context, columnCount)
                itemAnimator = b_2()
                this.layoutParams = layoutParams
                this.adapter = adapter
            }
            (adapter as GiftAdapter).listener = this

            val modelList = arrayListOf<BaseGiftComponentModel>()
            tempList.forEach {
                modelList.add(createComponentModel(it))
            }
            adapter.b(modelList)

            pageModels.add(modelList)
            adapters.add(adapter)
            pageViews.add(recyclerView)
        }
        // 反转页面顺序
        if (ResourceUtils.shouldReverseOrder()) {
            adapters.reverse()
            pageViews.reverse()
            pageModels.reverse()
        }
        notifyDataSetChanged()
        isLoaded = true
        listener?.onGiftsLoaded()
    }

    fun clearPages() {
        pageViews.clear()
        adapters.clear()
        pageModels.clear()

        selectedIndex = -1
        selectedPage = -1
        currentPage = 0
    }

    /**
     * 找寻对应的 ComponentModel
     */
    fun findComponentModel(gift: GiftInfoModel): BaseGiftComponentModel? {
        // Scans page by page and returns the first model for which isSameGift is true, or null.
        pageModels.forEach { list ->
            list.forEach { model ->
                if (model.gift.isSameGift(gift)) {
                    return model
                }
            }
        }
        return null
    }

    /**
     * 找寻对应的 ComponentModel
     */
    fun findComponentModelById(id: Int): BaseGiftComponentModel? {
        // Matches on gift_id alone, so when ids repeat, the first model in page order wins.
        pageModels.forEach { list ->
            list.forEach { model ->
                if (model.gift.gift_id == id) {
                    return model
                }
            }
        }
        return null
    }

    /**
     * 是否是未锁定礼物
     */
    private fun isNotLockedGift(model: GiftInfoModel?): Boolean {
        // Lucky-coin gifts are checked with the source "KTV"; all others use an empty source.
        val source = if (model?.isLuckyCoins == true) "KTV" else ""
        return !LiveGiftCache.isLockedFor(source)
    }

    /**
     *  选择默认礼物
     */
    fun selectDefaultGift() {
        if (pageModels.isEmpty()) {
            return
        }
        // In RTL layouts the default comes from the last page, otherwise from the first.
        val position = if (ResourceUtils.isRtl()) pageModels.size - 1 else 0
        if (position >= pageModels.size || pageModels[position].isEmpty()) {
            return
        }
        // 选择的礼物
        /**
         *  如果第一个礼物有锁，选择第二个为默认值
         */
        val gift = if (isNotLockedGift(pageModels[position][0].gift)) pageModels[position][0] else pageModels[position].getOrNull(1) ?: return
        gift.isSelected = true
        selectedPage = position

        adapters.getOrNull(position)?.notifyDataSetChanged()
        if (gift.gift.isLuckyCoins) {
            listener?.onLuckyCoinGiftSelected(gift.gift)
        } else {
            listener?.onNormalGiftSelected(gift.gift)
        }
    }

    /**
     * 切换礼物
     */
    fun selectGift(gift: GiftInfoModel) {
        var selectGift: GiftInfoModel? = null
        // If no gift matches, selectPage stays 0 and selectIndex stays -1.
        var selectPage = 0
        var selectIndex = -1
        // Every model on every page is visited so that all the others are deselected. If several
        // match, the last one in page order becomes the selection.
        pageModels.forEachIndexed { pos, page ->
            page.forEachIndexed { idx, giftModel ->
                if (giftModel.gift.isSameGift(gift)) {
                    giftModel.isSelected = true
                    selectGift = giftModel.gift
                    selectPage = pos
                    selectIndex = idx
                } else {
                    giftModel.isSelected = false
                }
            }
        }

        // The previously selected page is redrawn so its old highlight disappears; the new page is
        // redrawn below.
        if(selectedPage != -1 && selectedPage != selectPage) {
            adapters.getOrNull(selectedPage)?.notifyDataSetChanged()
        }
        selectedPage = selectPage
        selectedIndex = selectIndex
        adapters.getOrNull(selectPage)?.notifyDataSetChanged()

        val selected = selectGift
        if (selected != null) {
            if (selected.isLuckyCoins) {
                listener?.onLuckyCoinGiftSelected(selected)
            } else {
                listener?.onNormalGiftSelected(selected)
            }
        } else {
            // With no match, every model has just been deselected, so the default gift is chosen
            // instead.
            selectDefaultGift()
        }
    }

    fun notifyAdapters() {
        adapters.forEach {
            it.notifyDataSetChanged()
        }
    }

    /**
     * With no matching id, page stays 0 and the first page is redrawn; when the id sits on several
     * pages, the last of those pages is redrawn.
     */
    fun notifyGiftChanged(giftId: Int) {
        var page = 0
        pageModels.forEachIndexed { index, list ->
            list.forEach { model ->
                if (model.gift.gift_id == giftId) {
                    page = index
                }
            }
        }
        adapters.getOrNull(page)?.notifyDataSetChanged()
    }

    // MARK: - PagerAdapter
    override fun getCount(): Int {
        return pageViews.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Exceptions while removing a page are printed and ignored.
        try {
            container.removeView(item as View)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pages are built ahead of time in loadGifts, so this only attaches the stored view and
     * returns it as the key that isViewFromObject compares by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        try {
            container.addView(pageViews[position])
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pageViews[position]
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, which is
        // needed because loadGifts replaces the views.
        return PagerAdapter.POSITION_NONE
    }

    // MARK: - ViewPager.OnPageChangeListener

    override fun onPageScrollStateChanged(page: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
    }

    // MARK: - GiftClickListener
    override fun onGiftSelected(model: GiftInfoModel, index: Int) {
        // A second click on the already selected cell of the current page is ignored, so listeners
        // are not called twice.
        if (selectedPage == currentPage && selectedIndex == index) {
            return
        }

        // 清除之前选中的礼物
        if (selectedPage != -1) {
            // Every selected flag on the old page is cleared, not just one cell's, and then that
            // page is redrawn.
            pageModels[selectedPage].forEach {
                if (it.isSelected) {
                    it.isSelected = false
                }
            }
            adapters[selectedPage].notifyDataSetChanged()
        }


        // Cells on the current page that match the clicked gift are selected, and the index
        // reported by the cell is stored as it is.
        pageModels[currentPage].forEach {
            if (it.gift.isSameGift(model)) {
                it.isSelected = true
            }
        }
        adapters[currentPage].notifyDataSetChanged()

        selectedIndex = index
        selectedPage = currentPage
        // 普通礼物和幸运币礼物是互斥的
        if (model.isLuckyCoins) {
            listener?.onLuckyCoinGiftSelected(model)
        } else {
            listener?.onNormalGiftSelected(model)
        }
    }

    /**
     * 构建相应的适配器
     */
    abstract fun createAdapter(context: Context?): c_2?

    /**
     * 构建数据
     */
    abstract fun createComponentModel(gift: GiftInfoModel): BaseGiftComponentModel
}
