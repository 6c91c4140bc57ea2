/*
 * Shows a family's song-list posts under a post-count header and lets the user pin or unpin posts.
 * Pages from the FamilySingPresenter made in createPresenter pass through appendItems, which puts
 * the shared count row first. Subscriptions set up in onCreate lower that count on deletions and
 * handle pin requests and pin changes for this tab's name. A TrendPinResult opens
 * FamilyTopSetDialog, whose choice goes back through onTopSetChanged to the presenter, and a
 * PinChangedEvent then updates the pin flag of the matching row.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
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

class FamilySongListFragment : TrendTabBaseFragment(), FamilyTopSetDialog.OnTopSetListener {

    /**
     * A single count row reused across appends, so the delete handler's decrement shows on the
     * header already displayed.
     */
    private val headerModel by lazy { MomentsHeaderCountViewModel(0) }

    companion object {
        /**
         * Stores only the tab id, as the key of a DiyCategory under "trend_tabs".
         */
        fun newInstance(tabId: String?): FamilySongListFragment {
            return FamilySongListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("trend_tabs", DiyCategory().apply { this.key = tabId })
                }
            }
        }
    }

    private fun showActionDialog(tweetId: String?, isTop: Boolean) {
        // Only a visible tab shows the dialog. Requests made while it is hidden are lost.
        if (userVisibleHint) {
            val dialog =
                FamilyTopSetDialog(tweetId, isTop, this, 4)
            dialog.showAllowingStateLoss(childFragmentManager, tabName)
        }
    }

    fun getTrackingSource(): String = "family_main_cover"
    override fun getTabName(): String = "family_main_song_list"

    override fun createPresenter(): TrendContract.TrendListPresenter = createPresenterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any deleted tweet decrements both counts. For example, postNum 7 becomes 6, while a null
        // postNum stays null and the header still drops by one.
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
            .toObservableSticky(PinChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events from other tabs are ignored. An empty list gets one retry after 1000 ms,
                // and if the tweet is still not found then, nothing changes.
                if (it.source != tabName) return@subscribe
                // The list may not be loaded yet, so wait before looking up the tweet
                if (adapter.items.isNullOrEmpty())
                    ThreadUtils.postDelayed({
                        setTweetTop(it.targetId, it.pinned)
                    }, 1000L)
                else
                    setTweetTop(it.targetId, it.pinned)
            }
        )
        addDisposable(RxBus.getInstance()
            .toObservable(TrendPinResult::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only results tagged with this tab open the dialog. The label is the tweet id,
                // and a null flag means not pinned.
                if (it.extra == tabName)
                    showActionDialog(it.label, it.flag == true)
            }
        )
    }

    override fun onVisibleChanged(isUserVisible: Boolean) {
        super.onVisibleChanged(isUserVisible)
        // A page view is logged each time the tab becomes visible.
        if (isUserVisible) {
            EventLogger.getInstance().logPageView(tabName, null, null, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_moment, container, false)
    }

    fun createPresenterImpl(): TrendContract.TrendListPresenter = FamilySingPresenter()

    fun showCoverLoading() {
        contentContainer.showLoading()
    }

    private var isHeaderAdded = false
    /**
     * The given list is changed in place and must be an ArrayList, or the cast throws.
     */
    override fun appendItems(models: List<Any>, hasMore: Boolean) {
        val postNum = (presenter as TrendBasePresenter).postNum ?: 0
        // Put the post count header in front of the items
        if (models.isNotEmpty() && postNum > 0) {
            // For example, with postNum 3 and 3 models, the adapter receives 4 items with the
            // header first showing 3. An empty page or a postNum of 0 or null gets no header.
            headerModel.totalCount = postNum
            (models as ArrayList<Any>).add(0, headerModel)
        }
        isHeaderAdded = true
        super.appendItems(models, hasMore)
    }

    fun setEmptyViewMsg() {
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.family_duet_no_content))
    }

    private var viewCache: HashMap<*, *>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Any error sets the no-content message first, so the empty view shows that text instead of
     * the error message.
     */
    override fun showError(message: String, code: String?, reLogin: Boolean?) {
        setEmptyViewMsg()
        showEmptyView()
    }

    override fun onTopSetChanged(tweetId: String?, isTop: Boolean, type: Int) {
        (presenter as FamilySingPresenter).setTop(tweetId, isTop, type)
    }

    fun setTweetTop(tweetId: String?, isTop: Boolean) {
        // The first tweet row with a matching id is updated and redrawn alone. If no row matches,
        // nothing changes, and a null id matches a row without a tweetBean.
        val target = adapter.items.find { it is TrendBaseTweetViewModel && it.tweetBean?.tweetId == tweetId }
        if (target != null) {
            (target as TrendBaseTweetViewModel).isTop = isTop
            showContent(target)
        }
    }

    fun clearCache() {
        viewCache?.clear()
    }

    /** The songs' rows: the count of posts, then the posts. */
    override fun onStopCapture(): BindingAdapter = familyRowsAdapter()

    /**
     * This tab never hides its list header.
     */
    override fun isHeaderHidden(): Boolean = false

}
