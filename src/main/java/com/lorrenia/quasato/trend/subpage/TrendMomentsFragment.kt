/*
 * Shows a moments list whose items start with a header row that carries a post count. The
 * presenter is a MomentsSubpage, created through getRootFrameLayout and cast to
 * TrendBaseListPresenter wherever postNum is read or written. On each non-empty batch, appendItems
 * copies postNum into the shared headerModel and puts that header first. A TweetDeletedEvent
 * subscription lowers both postNum and the header count by one on the main thread, then redraws.
 * Errors and empty results both end in the same "no data" view.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter2.TrendBaseListPresenter
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel
import com.lorrenia.quasato.trend.familycover.MomentsSubpage
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class TrendMomentsFragment : TrendTabBaseFragment() {
    /**
     * One instance is reused for every batch, so each non-empty batch re-inserts the same object
     * with its count refreshed from postNum.
     */
    private val headerModel by lazy { MomentsHeaderCountViewModel(0) }
    /**
     * Empty until setPageTag is called; getPageName returns it as is.
     */
    private var pageTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep the post count in the header in step with deleted posts
        addDisposable(RxBus.getDefault().toObservable(TweetDeletedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                (presenter as TrendBaseListPresenter).postNum = (presenter as TrendBaseListPresenter).postNum?.minus(1)
                // A null postNum stays null through the safe call, while the header count still
                // drops by one from its current value.
                headerModel.totalCount = headerModel.totalCount - 1
                notifyDataChanged()
            })

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_moment, container, false)
    }

    fun setPageTag(pageTag: String) {
        this.pageTag = pageTag
    }

    override fun appendItems(items: List<Any>, refresh: Boolean) {
        if (items.isNotEmpty()) {
            // A null postNum gives 0; with postNum 12 the header shows 12. The cast below means
            // the list passed in must be a mutable ArrayList at runtime.
            headerModel.totalCount = (presenter as TrendBaseListPresenter).postNum ?: 0
            (items as ArrayList<Any>).add(0, headerModel)
        }
        super.appendItems(items, refresh)
    }

    override fun getPageName(): String {
        return pageTag
    }

    /**
     * The message, cache and showToast arguments are ignored, so every error looks like an empty
     * result.
     */
    override fun showError(message: String, cache: String?, showToast: Boolean?) {
        showEmptyView()
    }

    override fun showEmptyView() {
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.user_profile_no_data_desc))
        contentContainer.setEmptyEnabled(true)
        contentContainer.showEmpty()
    }

    /**
     * The empty body replaces the base behaviour with nothing.
     */
    override fun showRefreshing() {
    }

    override fun showLoadingComplete() {
        contentContainer.showContent(500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): BasePresenter<*> {
        return getRootFrameLayout()
    }

    fun getRootFrameLayout(): TrendContract.TrendListPresenter {
        // Each call builds a new MomentsSubpage. createPresenter calls it.
        return MomentsSubpage()
    }

    /**
     * Always true for this tab.
     */
    override fun isHeaderHidden(): Boolean {
        return true
    }

    override fun getTabName(): String? {
        // Null when topicSingleImageAudioImpl is null.
        return topicSingleImageAudioImpl?.key
    }

    companion object Factory {
        /**
         * Each call builds a new fragment and Bundle, with the TabCategory stored under the key
         * "trend_tabs".
         */
        fun createWithTabs(tabCategory: TabCategory): TrendMomentsFragment {
            val fragment = TrendMomentsFragment()
            val args = Bundle()
            args.putParcelable("trend_tabs", tabCategory)
            fragment.arguments = args
            return fragment
        }
    }
}
