/*
 * Shows the viewer's backpack gifts as pages in the gift panel, and offers a shop button while the
 * panel has no pages. Each time the panel is shown it reads AppConfig.backpack. If the props cache
 * is empty, it first asks GiftPropsRepository for props. It then converts the backpack with
 * GiftListUtils.fromBackpack on an io thread and hands the list to setGifts on the main thread.
 * Conversion subscriptions are gathered in one CompositeDisposable, which onDestroy disposes
 * before clearing the BaggageGiftRepository listener.
 */
package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.R
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.util.GiftListUtils
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftShopInfo
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.model.response.GiftPropsInfoResponse
import com.lorrenia.live.module.gift.adapter.BackpackPagerAdapter
import com.lorrenia.live.module.gift.adapter.GiftPagerAdapter
import com.lorrenia.live.module.gift.repository.BaggageGiftRepository
import com.lorrenia.live.module.gift.repository.GiftPropsRepository
import com.lorrenia.live.network.request.ResponseCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 背包礼物视图
 */
class BaggageGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GiftPanelView(context, attrs, defStyleAttr) {

    /**
     * Last value from setPurchaseState; the shop button reads it at click time, so a later call
     * changes where the button leads without rebinding it.
     */
    private var shopInfo: GiftShopInfo? = null
    private var baggageButton: TextView? = null
    /**
     * Latest converted backpack list, stored even if the view became inactive before it arrived.
     */
    private var giftList: MutableList<GiftInfoModel>? = null
    private var disposables: CompositeDisposable? = null

    override fun getContentLayoutResId(): Int {
        return R.layout.layout_room_baggage_layout
    }

    override fun createPageAdapter(): GiftPagerAdapter {
        return BackpackPagerAdapter(context, this)
    }

    /**
     * Stores the choice and reports it to the panel listener with this view's fixed type code; a
     * null gift is passed on as is.
     */
    override fun selectGift(gift: GiftInfoModel?) {
        selectedGift = gift
        panelListener?.onGiftSelected(gift, getGiftType())
    }

    override fun bindViews(rootView: View) {
        super.bindViews(rootView)
        baggageButton = findViewById(R.id.stgift_baggage_tv)
        // Opens the shop only when shop info with a non-empty shop_url is set; otherwise the click
        // does nothing.
        baggageButton?.setOnClickListener({
            if (shopInfo != null && !TextUtils.isEmpty(shopInfo!!.shop_url)) {
                UrlRouter.openUrl(context, shopInfo!!.shop_url)
            }
        })
        // Loading stays on from layout binding until showBackpackGifts ends it, either directly or
        // when the props request finishes.
        setLoading(true)

    }

    fun setPurchaseState(shopInfo: GiftShopInfo?) {
        this.shopInfo = shopInfo
        if (baggageButton != null) {
            // Visibility changes only while the adapter has no pages; once gifts are shown the
            // button keeps its current visibility. Example: with no pages, an empty shop_url hides
            // the button and a set URL shows it.
            if ((getPageAdapter()?.count ?: 0) <= 0) {
                if (shopInfo != null && !TextUtils.isEmpty(shopInfo!!.shop_url)) {
                    baggageButton?.visibility = View.VISIBLE
                } else {
                    baggageButton?.visibility = View.GONE
                }
            }
        }
    }

    fun showBackpackGifts(backpack: GiftBackpackResponse?) {

        // A null backpack or an inactive view leaves loading state and list untouched.
        if (backpack == null) {
            return
        }

        if (!isActive()) {
            return
        }

        // 道具信息为空时先加载道具信息
        if (CollectionUtils.isEmpty(LiveGiftCache.propsInfos)) {
            setLoading(true)
            // Success and error both end loading and go on to subscribe, so a failed props request
            // still shows the backpack; on success props_infos replaces the cache, or null is
            // stored if the response is null.
            GiftPropsRepository.getInstance().loadProps(object : ResponseCallback<GiftPropsInfoResponse>() {
                override fun showError(code: Int, msg: String?) {
                    setLoading(false)
                    subscribeBackpackGifts(backpack)
                }

                override fun onSuccess(response: GiftPropsInfoResponse?) {
                    setLoading(false)
                    LiveGiftCache.propsInfos = if (response != null) response!!.props_infos else null
                    subscribeBackpackGifts(backpack)
                }
            })
        } else {
            setLoading(false)
            subscribeBackpackGifts(backpack)
        }

    }

    private fun subscribeBackpackGifts(response: GiftBackpackResponse) {
        // Conversion runs on an io thread and delivery on the main thread; the subscription is
        // kept so onDestroy can cancel a pending conversion.
        addDisposable(Observable.just(response)
                .map { giftBackpackResponse: GiftBackpackResponse -> GiftListUtils.fromBackpack(giftBackpackResponse) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this@BaggageGiftView.giftList = it
                    // Null and empty lists both show the empty view; setGifts is skipped if the
                    // view became inactive while converting.
                    setEmptyView(this@BaggageGiftView.giftList == null || this@BaggageGiftView.giftList!!.isEmpty())
                    if (isActive()) {
                        setGifts(this@BaggageGiftView.giftList)
                    }
                })
    }

    override fun onShown() {
        super.onShown()
        // Re-reads the globally held backpack on every show, so changes made while hidden appear
        // when the panel comes back.
        showBackpackGifts(AppConfig.backpack)
    }

    override fun onHidden() {
        super.onHidden()
    }

    override fun onDestroy() {
        // Cancels pending conversions and detaches from BaggageGiftRepository so no callback
        // reaches a destroyed view.
        initLayout()
        BaggageGiftRepository.setListener(null)
    }

    private fun addDisposable(disposable: Disposable?) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        if (disposable != null) {
            disposables!!.add(disposable)
        }
    }

    private fun initLayout() {
        if (disposables != null && !disposables!!.isDisposed) {
            disposables!!.dispose()
            // Nulling lets addDisposable create a fresh CompositeDisposable, since RxJava disposes
            // anything added to one that is already disposed.
            disposables = null
        }
    }

    override fun onGiftRemoved(model: GiftInfoModel?) {

    }

    override fun getGiftType(): Int {
        return 3
    }

    override fun getPageAdapter(): BackpackPagerAdapter? {
        return super.getPageAdapter() as BackpackPagerAdapter?
    }

    /**
     * 刷新背包里礼物数量
     */
    fun refreshGiftInPage(model: GiftInfoModel?, oldSize: Int) {
        // Does nothing until the adapter exists; otherwise the adapter updates the gift's count
        // from oldSize.
        var adapter = getPageAdapter()
        if (adapter != null) {
            adapter.updateGiftCount(model, oldSize)
        }
    }

    /**
     * 从背包移除礼物
     */
    fun removeGiftFromPage(model: GiftInfoModel?) {
        // Delegates to the adapter's syncGiftCount; does nothing without an adapter.
        var adapter = getPageAdapter()
        if (adapter != null) {
            adapter.syncGiftCount(model)
        }
    }


}
