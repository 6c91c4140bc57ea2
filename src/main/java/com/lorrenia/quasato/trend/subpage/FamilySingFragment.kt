/*
 * Shows a family's sing posts as a list with a post-count header and lets the user pin or unpin
 * posts. The presenter from createPresenter loads pages into appendItems, which puts the count
 * header first. Three bus subscriptions made in onCreate keep the count and the pin state current.
 * A TrendPinResult naming this tab opens FamilyTopSetDialog, and its choice comes back through
 * onTopSetChanged to the presenter. A later PinChangedEvent for this tab marks the matching row.
 * The tab name from getTabName filters both pin events and also serves as the dialog tag and the
 * page-view name.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter2.TrendBaseListPresenter as TrendBasePresenter
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.follow.FamilySingPresenter
import com.lorrenia.quasato.trend.pin.PinChangedEvent
import com.lorrenia.quasato.trend.pin.TrendPinResult
import com.lorrenia.quasato.trend.tabchannel.DiyCategory
import com.lorrenia.quasato.trend.topset.FamilyTopSetDialog
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.view.presenter.BindingAdapter
import io.reactivex.android.schedulers.AndroidSchedulers

class FamilySingFragment : TrendTabBaseFragment(), FamilyTopSetDialog.OnTopSetListener {

    /**
     * Count row shared by every page append and by the delete handler, so a decrement here changes
     * the same header object already in the list.
     */
    private val headerModel by lazy { MomentsHeaderCountViewModel(0) }
    private var isInFamily: Boolean = false
    companion object {
        private var IN_FAMILY_KEY = "is_in_family"

        fun getInFamilyKey() = IN_FAMILY_KEY

        /**
         * The tab id travels as the key of a DiyCategory under "trend_tabs". The family flag is
         * written only when non-null, so a null flag reads back as false in onCreate.
         */
        fun newInstance(tabId: String?, isInFamily: Boolean?): FamilySingFragment {
            return FamilySingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("trend_tabs", DiyCategory().apply { this.key = tabId })
                    isInFamily?.let { putBoolean(getInFamilyKey(), it) }
                }
            }
        }
    }

    private fun showActionDialog(tweetId: String?, isTop: Boolean) {
        // Pin requests that arrive while the tab is not visible are dropped rather than queued.
        if (userVisibleHint) {
            val dialog = FamilyTopSetDialog(tweetId, isTop, this, 3)
            dialog.showAllowingStateLoss(childFragmentManager, getTabName())
        }
    }

    fun getTrackingSource(): String = "family_main_cover"
    override fun getTabName(): String = "family_main_sing"

    override fun createPresenter(): TrendContract.TrendListPresenter = createPresenterImpl()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the flag is set before the base class runs its own setup.
        // Bundle.getBoolean gives false when the key is absent.
        isInFamily = arguments?.getBoolean(IN_FAMILY_KEY)?:false
        super.onCreate(savedInstanceState)
        // Any deleted tweet lowers the count by one, with no check of which tab it belonged to.
        // For example, postNum 5 becomes 4. A null postNum stays null, but the header count is
        // still decremented.
        addDisposable(RxBus.getInstance()
            .toObservable(TweetDeletedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                (presenter as TrendBasePresenter).postNum = (presenter as TrendBasePresenter).postNum?.minus(1)
                headerModel.totalCount = headerModel.totalCount - 1
                notifyDataChanged()
            }
        )
        addDisposable(RxBus.getInstance()
            .toObservable(TrendPinResult::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only results tagged with this tab's name open the dialog. The label carries the
                // tweet id, and a null flag counts as not pinned.
                if (it.extra == getTabName())
                    showActionDialog(it.label, it.flag == true)
            }
        )
        addDisposable(RxBus.getInstance()
            .toObservableSticky(PinChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events raised by other tabs are ignored. If the list is still empty, the lookup
                // is retried once after one second, and nothing happens if the tweet is still
                // absent then.
                if (it.source != getTabName()) return@subscribe
                // The list may not be loaded yet, so wait before looking up the tweet
                if (adapter.items.isNullOrEmpty())
                    ThreadUtils.postDelayed({
                        setTweetTop(it.targetId, it.pinned)
                    }, 1000L)
                else
                    setTweetTop(it.targetId, it.pinned)
            }
        )
    }

    override fun onVisibleChanged(isUserVisible: Boolean) {
        super.onVisibleChanged(isUserVisible)
        // Logs a page view only on becoming visible, not on being hidden.
        if (isUserVisible) EventLogger.getInstance().logPageView(getTabName(), null, null, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_moment, container, false)
    }

    fun createPresenterImpl(): TrendContract.TrendListPresenter = FamilySingPresenter()

    private var isHeaderAdded = false
    /**
     * The caller must pass a mutable ArrayList, because the header is inserted into the given list
     * itself and any other list type fails the cast.
     */
    override fun appendItems(models: List<Any>, hasMore: Boolean) {
        val postNum = (presenter as TrendBasePresenter).postNum ?: 0
        // Put the post count header in front of the items
        if (models.isNotEmpty() && postNum > 0) {
            // For example, with postNum 12 and 10 models, the list grows to 11 items and the
            // header shows 12. A null or zero postNum, or an empty page, adds no header.
            headerModel.totalCount = postNum
            (models as ArrayList<Any>).add(0, headerModel)
        }
        isHeaderAdded = true
        super.appendItems(models, hasMore)
    }

    fun showCoverLoading() {
        contentContainer.showLoading()
    }

    private var viewCache: HashMap<*, *>? = null

    override fun onTopSetChanged(tweetId: String?, isTop: Boolean, type: Int) {
        (presenter as FamilySingPresenter).setTop(tweetId, isTop, type)
    }

    /**
     * Takes the first tweet row whose tweet id equals tweetId, flips its pin flag and redraws that
     * row. A null tweetId matches a row with no tweetBean. No match leaves the list unchanged.
     */
    fun setTweetTop(tweetId: String?, isTop: Boolean) {
        val target = adapter.items.find { it is TrendBaseTweetViewModel && it.tweetBean?.tweetId == tweetId }
        if (target != null) {
            (target as TrendBaseTweetViewModel).isTop = isTop
            showContent(target)
        }
    }

    /**
     * Every error, whatever its message or code, shows the empty view.
     */
    override fun showError(message: String, code: String?, reLogin: Boolean?) {
        showEmptyView()
    }

    /** The songs' rows: the count of posts, then the posts (the song list's card, FamilySingAdapter, stays out: nothing makes its FamilySingItemCard). */
    override fun onStopCapture(): BindingAdapter = familyRowsAdapter()

    fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * The list header always stays shown on this tab.
     */
    override fun isHeaderHidden(): Boolean = false

}
