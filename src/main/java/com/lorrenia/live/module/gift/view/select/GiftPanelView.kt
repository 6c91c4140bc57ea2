/*
 * Base for one tab of gift pages. A subclass supplies the content layout, the gift type and the
 * pager adapter. The content sits in a ViewStub that is inflated only on the first onShown,
 * onHidden or showGift. Only then does bindViews create the adapter, so setGifts and page
 * selection do nothing before that point. A selected gift is remembered in selectedGift: showGift
 * applies it only once the adapter reports itself loaded, and refreshPage applies it later or
 * falls back to the default gift.
 */
package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.lorrenia.live.R
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.adapter.GiftPagerAdapter
import com.lorrenia.live.module.gift.listener.GiftEventCallback
import com.lorrenia.live.module.gift.listener.GiftFilter
import com.lorrenia.live.module.gift.listener.GiftPanelActions
import com.lorrenia.live.module.gift.listener.GiftPanelCallback
import com.lorrenia.live.widget.CircleIndicator

abstract class GiftPanelView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr), GiftPanelActions, GiftPanelCallback {

    // 礼物布局 stubs
    private lateinit var giftStub: ViewStub
    private var emptyPanel: LinearLayout? = null

    // 有内容的布局
    private var contentView: View? = null
    // 加载中布局
    private var loadingView: View? = null

    private var indicator: CircleIndicator? = null
    private var viewPager: ViewPager? = null
    private var pageAdapter: GiftPagerAdapter? = null
    /**
     * Sent to panelListener with every empty-state change so the listener can tell which tab
     * changed.
     */
    abstract fun getGiftType(): Int
    /**
     * Called from the base constructor, before the subclass's own property initializers have run,
     * so it must not depend on them.
     */
    abstract fun getContentLayoutResId(): Int

    @JvmField
    var panelListener: GiftEventCallback? = null
    @JvmField
    var selectedGift: GiftInfoModel? = null
    var giftFilter: GiftFilter? = null
    /**
     * True after onShown or showGift, false after onHidden; read through isActive.
     */
    private var active = false
    /**
     *  是否在礼物需要重新请求
     */
    var needReload = false

    init {
        initLayout()
    }

    private fun initLayout() {
        inflate(context, R.layout.layout_gift_view, this)
        giftStub = findViewById(R.id.gift_layout)
        giftStub.layoutResource = getContentLayoutResId()
    }

    open fun getPageAdapter(): GiftPagerAdapter? = pageAdapter

    abstract fun createPageAdapter(): GiftPagerAdapter

    /**
     * Runs once, on the inflated stub content. The new adapter doubles as the pager's page-change
     * listener, and the panel starts in the non-empty state.
     */
    open fun bindViews(rootView: View) {
        emptyPanel = rootView.findViewById(R.id.gift_panel_empty)
        loadingView = rootView.findViewById(R.id.gift_pick_loading)
        indicator = rootView.findViewById(R.id.circle_indicator)
        viewPager = rootView.findViewById(R.id.gift_viewpager)
        pageAdapter = createPageAdapter()
        viewPager?.addOnPageChangeListener(pageAdapter!!)
        viewPager?.adapter = pageAdapter
        setEmptyView(false)
    }

    fun setEmptyView(visible: Boolean) {
        if (visible) {
            viewPager?.visibility = View.INVISIBLE
            indicator?.visibility = View.INVISIBLE
            emptyPanel?.visibility = View.VISIBLE
            // Clearing the selection while empty makes the next refreshPage choose the default
            // gift.
            selectedGift = null
            panelListener?.onTabStateChanged(getGiftType(), true)
        } else {
            viewPager?.visibility = View.VISIBLE
            indicator?.visibility = View.VISIBLE
            emptyPanel?.visibility = View.INVISIBLE
            panelListener?.onTabStateChanged(getGiftType(), false)
        }
    }

    fun setLoading(loading: Boolean) {
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun isActive() = active

    /**
     * Moves to the adapter's selectedPage without a scroll animation; a no-op until the content
     * has been inflated.
     */
    override fun refreshPage() {
        val selected = this.selectedGift
        if (selected != null) {
            pageAdapter?.selectGift(selected)
        } else {
            pageAdapter?.selectDefaultGift()
        }
        pageAdapter?.let {
            viewPager?.setCurrentItem(it.selectedPage, false)
        }
    }

    override fun onHidden() {
        active = false
        // Hiding still inflates the content, so a tab that was never shown still gets an adapter
        // and can receive gifts.
        inflateContent()
    }

    override fun onShown() {
        active = true
        showContent()
    }

    private fun showContent() {
        inflateContent()
    }

    private fun inflateContent() {
        // The contentView check makes inflation happen once; ViewStub.inflate cannot be called a
        // second time.
        if (contentView == null) {
            val view = giftStub.inflate()
            contentView = view
            bindViews(view)
        }
    }

    override fun showGift(gift: GiftInfoModel?) {
        active = true
        this.selectedGift = gift
        inflateContent()
        // If the adapter has not loaded yet, the gift is only stored, and refreshPage selects it
        // later.
        if (gift != null && pageAdapter?.isLoaded == true) {
            pageAdapter?.selectGift(gift)
            pageAdapter?.let {
                viewPager?.setCurrentItem(it.selectedPage, false)
            }
        }
    }

    fun setGifts(gifts: List<GiftInfoModel>?) {
        if (gifts == null) return
        // Gifts passed before the content is inflated are dropped, because pageAdapter is still
        // null. The indicator is re-bound after each load so it can pick up the new page count.
        pageAdapter?.let {
            it.loadGifts(gifts)
            indicator?.setViewPager(viewPager)
        }
    }

}
