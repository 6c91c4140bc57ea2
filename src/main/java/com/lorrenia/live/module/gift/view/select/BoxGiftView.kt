/*
 * Shows the gift box list as category pages. Each show takes one of three paths: refresh the pages
 * already shown, convert a cached LiveGiftCache.giftBoxList with GiftListUtils.fromBoxes, or show
 * loading and wait. Every path registers refreshListener with BoxGiftRepository and calls refresh.
 * The listener converts the fresh cache when loading succeeds, or ends loading when it fails, and
 * waitingForData stops repeated shows from restarting the wait. onDestroy disposes pending
 * conversions and detaches the listener.
 */
package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.R
import com.lorrenia.live.util.GiftListUtils
import com.lorrenia.live.model.GiftBoxInfo
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.adapter.GiftCategoryPagerAdapter
import com.lorrenia.live.module.gift.adapter.GiftPagerAdapter
import com.lorrenia.live.module.gift.repository.BoxGiftRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BoxGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GiftPanelView(context, attrs, defStyleAttr) {

    /**
     * True from a show that found no cached box list until the repository reports onLoaded or onFailed.
     */
    private var waitingForData = false
    private var disposables: CompositeDisposable? = null

    override fun getContentLayoutResId(): Int {
        return R.layout.layout_room_gift_layout
    }

    override fun createPageAdapter(): GiftPagerAdapter {
        return GiftCategoryPagerAdapter(context, this)
    }

    override fun bindViews(rootView: View) {
        super.bindViews(rootView)
        // A rebuilt layout starts with no pending wait, so the next show checks the cache again.
        waitingForData = false
    }

    override fun onDestroy() {
        initLayout()
        // Dropping the listener keeps repository callbacks from posting work to a destroyed view.
        BoxGiftRepository.setListener(null)
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        if (disposables != null) {
            disposables!!.add(disposable)
        }
    }

    private fun initLayout() {
        if (disposables != null && !disposables!!.isDisposed) {
            disposables!!.dispose()
            // Set to null so the next addDisposable builds a new composite instead of adding to a
            // disposed one, which would dispose the new subscription at once.
            disposables = null
        }
    }

    override fun onShown() {
        super.onShown()
        showContent()
    }

    override fun onHidden() {
        super.onHidden()
    }

    private fun showContent() {
        // While a first load is pending, further shows do nothing; refreshListener clears the
        // flag.
        if (waitingForData) {
            return
        }
        if (getPageAdapter() != null) {
            var pageAdapter = getPageAdapter()
            // When pages are already shown, it only refreshes in the background, and the current
            // pages stay until onLoaded resubscribes. Example: a second show with 3 pages skips
            // both the cache and the spinner.
            if ((pageAdapter?.count ?: 0) > 0) {
                setLoading(false)
                BoxGiftRepository.setListener(refreshListener)
                BoxGiftRepository.refresh()
                return
            }
        }

        if (LiveGiftCache.giftBoxList != null) {
            subscribeBoxGifts(LiveGiftCache.giftBoxList)
        } else {
            // With no adapter pages and no cache, the spinner stays on until refreshListener
            // reports.
            waitingForData = true;
            setLoading(true);
        }
        BoxGiftRepository.setListener(refreshListener)
        BoxGiftRepository.refresh()
    }

    private fun subscribeBoxGifts(list: List<GiftBoxInfo>) {
        // Conversion runs on an io thread and the result arrives on the main thread, where an
        // empty list shows the empty view.
        addDisposable(Observable
                .just(list)
                .map { it: List<GiftBoxInfo> -> GiftListUtils.fromBoxes(list) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoading(false)
                    setEmptyView(it.isEmpty())
                    setGifts(it);
                }))
    }

    override fun getGiftType(): Int {
        return 2
    }

    override fun selectGift(gift: GiftInfoModel?) {
        this.selectedGift = gift
        panelListener!!.onGiftSelected(gift, getGiftType());
    }

    private val refreshListener = object : BoxGiftRepository.BoxGiftListener() {
        override fun onLoaded() {
            if (LiveGiftCache.giftBoxList != null && isActive()) {
                // Posting runs the subscription from the view's UI queue. It is skipped when the
                // cache is still null or the view is inactive, but the wait ends in both cases.
                this@BoxGiftView.post { subscribeBoxGifts(LiveGiftCache.giftBoxList) }
            }
            waitingForData = false
        }

        override fun onFailed() {
            // A failed load only hides the spinner; pages already shown stay.
            this@BoxGiftView.post { setLoading(false) }
            waitingForData = false
        }

    }

    override fun onGiftRemoved(model: GiftInfoModel?) {

    }

}
