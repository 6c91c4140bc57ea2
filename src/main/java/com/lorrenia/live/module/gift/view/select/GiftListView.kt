/*
 * Shows a list of gifts for the type given in the constructor: type 1 reads
 * LiveGiftCache.giftList, type 4 reads LiveGiftCache.freeGifts, and any other type has no source
 * list. On show, inflateContent either refreshes existing pages, displays the cached source list,
 * or shows loading until GiftListRepository reports a backpack update. Displayed lists are
 * filtered for activityId, source and giftFilter, cached under source, merged with
 * AppConfig.backpack and passed to setGifts. Subscriptions are gathered in a CompositeDisposable,
 * which onDestroy disposes before detaching and clearing the repository holder.
 */
package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.R
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.util.GiftListUtils
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.module.gift.adapter.FreeGiftPagerAdapter
import com.lorrenia.live.module.gift.adapter.GiftPagerAdapter
import com.lorrenia.live.module.gift.repository.GiftListRepository
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 *送礼列表视图
 */
class GiftListView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, private var giftType: Int) : GiftPanelView(context, attrs, defStyleAttr) {

    private var disposables: CompositeDisposable? = null
    /**
     * True after a show that found no source list; onBackpackUpdated clears it.
     */
    private var waitingForSource = false
    /**
     * Key used for filtering and caching; a null passed to setSource leaves the old value in
     * place.
     */
    private var source: String = ""
    /**
     * Only non-null ids from setActivityId replace it.
     */
    private var activityId: String? = ""


    override fun getContentLayoutResId(): Int {
        return R.layout.layout_room_gift_layout
    }

    override fun createPageAdapter(): GiftPagerAdapter {
        return FreeGiftPagerAdapter(context, this)
    }

    private fun getSourceGiftList(): MutableList<GiftInfoModel>? {
        when (giftType) {
            1 -> return LiveGiftCache.giftList
            4 -> return LiveGiftCache.freeGifts
            else -> return null;
        }
    }

    override fun onShown() {
        super.onShown()
        inflateContent()
    }

    override fun onHidden() {
        super.onHidden()
    }

    override fun onDestroy() {
        // showContent disposes pending subscriptions here; the holder is then detached and
        // cleared.
        showContent()
        GiftListRepository.getHolder().setListener(null)
        GiftListRepository.getHolder().clear()
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        if (disposables != null) {
            disposables!!.add(disposable)
        }
    }

    private fun showContent() {
        if (disposables != null && !disposables!!.isDisposed) {
            disposables!!.dispose()
            disposables = null
        }
    }

    override fun bindViews(rootView: View) {
        super.bindViews(rootView)
        waitingForSource = false
    }

    override fun selectGift(gift: GiftInfoModel?) {
        selectedGift = gift
        // Reports the constructor's type rather than a fixed code, so the listener can tell type 1
        // and type 4 panels apart.
        panelListener!!.onGiftSelected(gift, giftType)
    }

    override fun getGiftType(): Int {
        return giftType
    }

    override fun getPageAdapter(): FreeGiftPagerAdapter? {
        return super.getPageAdapter() as FreeGiftPagerAdapter?
    }

    override fun onGiftRemoved(model: GiftInfoModel?) {
        // A removal is reported to the panel listener as a sent gift.
        panelListener?.onGiftSent(model)
    }

    private fun inflateContent() {
        val sourceGiftList = getSourceGiftList()
        // A repeated show while still waiting returns at once, which keeps the spinner on and
        // avoids requesting another refresh.
        if (waitingForSource && sourceGiftList == null) {
            return
        }
        // If pages exist and no reload is flagged, initLayout clears the adapter's pages and only
        // a refresh is requested; new pages come only when onBackpackUpdated resubscribes.
        // Example: showing type 1 again with 2 pages empties them until that update arrives.
        if (getPageAdapter() != null && getPageAdapter()!!.count > 0 && !needReload) {
            initLayout()
            setLoading(false)
            needReload = false
            GiftListRepository.getHolder().setListener(refreshListener)
            GiftListRepository.getHolder().refresh()
            return
        }

        if (sourceGiftList != null) {
            subscribeGifts(sourceGiftList)
        } else {
            waitingForSource = true
            setLoading(true)
        }
        // Reset here so that a reload requested through needReload is applied only once.
        needReload = false
        GiftListRepository.getHolder().setListener(refreshListener)
        GiftListRepository.getHolder().refresh()
    }

    private fun subscribeGifts(gifts: MutableList<GiftInfoModel>?) {
        addDisposable(Observable.create(ObservableOnSubscribe<MutableList<GiftInfoModel>> {
            // Filtering runs only when subscribed, and the filtered list is cached under source
            // before applyBackpack runs.
            it.onNext(GiftListUtils.getGiftsForActivity(gifts, activityId, source, giftFilter))
            it.onComplete()
        })
                .doOnNext {
                    GiftListUtils.cacheGifts(source, it)
                }.map { GiftListUtils.applyBackpack(it, AppConfig.backpack) }
                .compose(RxCache.passThroughTransformer())
                .subscribe({
                    setLoading(false);
                    // An empty filtered list shows the empty view.
                    setEmptyView(it.isEmpty());
                    setGifts(it);
                }))
    }

    private val refreshListener: GiftListRepository.GiftListListener = object : GiftListRepository.GiftListListener() {
        override fun onCleared() {

        }

        override fun onBackpackUpdated(backpack: GiftBackpackResponse?) {
            waitingForSource = false
            // Reads the cache again; nothing happens if this type has no list or the view is
            // inactive. Subscribing and the onBackpackLoaded callback are scheduled on the main
            // thread, and the list is merged with AppConfig.backpack, not with the backpack
            // argument.
            val list = getSourceGiftList()
            if (list != null && isActive()) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    subscribeGifts(list)
                    panelListener?.onBackpackLoaded(backpack)
                }

            }
        }
    }

    fun initLayout() {
        val pageAdapter = getPageAdapter()
        if (pageAdapter != null) {
            // Clears the pages but leaves subscriptions alone.
            pageAdapter!!.clearPages()
        }
    }

    fun setSource(source: String?) {
        if (source != null) {
            this.source = source
        }
    }

    /**
     * 移除礼物
     */
    fun removeGift(gift: GiftInfoModel) {
        val adapter = getPageAdapter()
        if (adapter != null) {
            // The adapter syncs the free gift count; does nothing without an adapter.
            adapter.syncFreeGiftCount(gift)
        }
    }

    /**
     * 更新背包礼物
     */
    fun addBackpackGifts(listModel: GiftBackpackResponse) {
        var adapter = getPageAdapter()
        if (adapter != null) {
            // Hands the whole backpack response to the adapter.
            adapter.updateFreeGifts(listModel)
        }
    }

    /**
     * Unlike setSource, takes a non-null value and always replaces source.
     */
    var mSource: String
        get() = source
        set(value) {
            source = value
        }

    fun setActivityId(id: String?) {
        if (id != null) {
            this.activityId = id
        }
    }

    fun containsGiftId(giftId: Int): Boolean {
        var sourceGiftList = getSourceGiftList()
        if (sourceGiftList != null) {
            // Linear search of the source list by gift_id; it returns false when the type has no
            // list or the list is not loaded yet. Example: type 4 returns false before freeGifts
            // loads.
            var gift = sourceGiftList.find { it.gift_id == giftId }
            if (gift != null) {
                return true;
            }
        }
        return false
    }
}
