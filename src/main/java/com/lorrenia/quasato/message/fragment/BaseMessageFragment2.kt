/*
 * Base fragment for a message inbox page: it inflates one layout holding a swipe-refresh layout, a
 * list and a content container, and acts as the view side of an MVP contract whose presenter it
 * also hands to the list adapter. Programmatic refreshes set the spinner and call
 * presenter.setEditable(false), from visibility changes, resume, refreshData or the warning retry
 * button, while a user pull calls setEditable(true) and refetches the unread count. Paging runs on
 * downward scrolls, and on a 300 ms timer after showEmptyView, and asks for the next page only
 * when the last visible row is a LoadMoreItem. Presenter callbacks switch the container between
 * content, warning and loading states and turn pull-to-refresh on or off. Subclasses supply
 * isFollowingPage and may override shouldRefreshOnResume.
 */
package com.lorrenia.quasato.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.common.view.recyclerview.trace.checkComponentVisiblePosition
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.MessageActionHandler
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.tracker.MessageTracker.MessageReport
import com.lorrenia.quasato.message.util.MessageRouter
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

abstract class BaseMessageFragment2 : MvpPageFragment<InboxListContract.InboxListPresenter, InboxListContract.InboxListView>(), LogSource, InboxListContract.InboxListView {


    /** The play-list source that the page hands on; links opened from the list carry it. */
    var playDataSource: String? = null

    val refreshLayout: SwipeRefreshLayout by bindView(R.id.refresh_layout)
    val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    val contentContainer: ContentContainer by bindView(R.id.container)

    /**
     * Lazy, so the activity cast happens on first use. The handler receives whatever playDataSource
     * holds at that moment, and later assignments to it do not reach it.
     */
    private val interactionLazy: MessageActionHandler by lazy {
        MessageActionHandler(activity as BaseActivity, playDataSource)
    }
    /**
     * Built on the first read of adapter, which also builds interactionLazy, so the presenter must
     * already exist at that point because it is passed into the adapter.
     */
    private val adapterLazy: MessageListAdapter by lazy {
        MessageListAdapter(interactionLazy, presenter)
    }

    val adapter: MessageListAdapter get() = adapterLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        MessageReport.trackPage(getCurrentPageName())
    }

    /**
     * The report source and page are set on every visibility change, hidden or shown, while the
     * refresh starts only when shown with an empty list and no spinner running, so a page that
     * already has rows is not reloaded.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        MessageReport.setSource(getSourceName().orEmpty())
        MessageReport.setPage(getCurrentPageName().orEmpty())
        if (isVisible && adapter.itemCount <= 0 && !refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = true
            presenter.setEditable(false)
        }
    }

    /**
     * Returns while the spinner is showing, so repeated calls do not start overlapping loads.
     */
    fun refreshData() {
        if (refreshLayout.isRefreshing) return
        refreshLayout.isRefreshing = true
        presenter.setEditable(false)
    }

    private fun setupViews() {
        // Moves the spinner's start 10 px above its default, and false keeps it from scaling in.
        refreshLayout.setProgressViewOffset(false, refreshLayout.progressViewStartOffset - 10, refreshLayout.progressViewEndOffset)
        refreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_voicex_base_color))
        // Setting isRefreshing in code does not call this listener, so it runs only for a user
        // pull, and it passes true where the programmatic paths pass false.
        refreshLayout.setOnRefreshListener {
            presenter.setEditable(true)
            UnReadNumManager.getInstance().fetchUnreadNum()
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(TraceScrollListener())

        val manager = LinearLayoutManager(context)
        // Child views go back to the recycled pool when the list is detached from its window.
        manager.recycleChildrenOnDetach = true
        recyclerView.layoutManager = manager
        recyclerView.itemAnimator = com.quavarex.lego.util.b_2()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls (positive dy) can request a page, so upward and
                // zero-distance events return here.
                if (dy <= 0)
                    return
                triggerLoadMore()
            }

        })

        if (isFollowingPage()) {
            contentContainer.setWarmingBackground(ResourceUtils.getColor(R.color.common_voicex_base_color))
        } else {
            contentContainer.setWarmingBackground(android.graphics.Color.WHITE)
        }
    }

    override fun onResume() {
        super.onResume()
        // Unlike onVisibilityChanged, this reload is gated by shouldRefreshOnResume, which a
        // subclass can turn off.
        if (adapter.itemCount <= 0) {
            if (shouldRefreshOnResume() && !refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = true
                presenter.setEditable(false)
            }
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (!refreshing) {
            contentContainer.showLoading()
        }
    }

    override fun showLoading() {
        refreshLayout.isEnabled = true
        contentContainer.showContent()
    }

    override fun hideLoading() {
        refreshLayout.isRefreshing = false
    }

    override fun showList(list: List<Any>) {
        // An empty list returns before the adapter is called, so the rows already shown stay as
        // they are.
        if (list.isEmpty()) {
            return
        }
        adapter.b(list)
        // The visible-position check runs 100 ms later, after the list has had time to lay out the
        // new rows.
        recyclerView.postDelayed({
            recyclerView.checkComponentVisiblePosition()
        }, 100)
    }

    override fun showItem(model: Any) {
        // Looks the model up by equality; a model that is not in the list gives -1 and nothing is
        // redrawn, and only the first equal entry is refreshed.
        adapter.getDataList().indexOf(model).takeIf { it >= 0 }?.let { adapter.notifyItemChanged(it) }
    }

    override fun showResult(isSuccess: Boolean, errMsg: String) {
        if (isSuccess) {
            showToastResId(R.string.network_error_toast)
        } else {
            showNetworkError()
        }
    }

    override fun showLoadError(hasContent: Boolean, message: String?) {
        if (hasContent) showToast(message.orEmpty()) else showNetworkError()
    }

    override fun showContent() {
        contentContainer.showContent()
    }

    override fun setLoadMoreEnabled(enabled: Boolean) {
        if (enabled) {
            showToastResId(R.string.no_network_toast)
        } else {
            showNetworkError()
        }
    }

    /**
     * Pull-to-refresh stays disabled while the warning shows, until showLoading or setHasMore
     * turns it back on, and the reconnect button takes the same setEditable(false) path as the
     * other reloads.
     */
    open fun showNetworkError() {
        contentContainer.setWarningMessage(ResourceUtils.getString(R.string.network_error_tips))
        contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.RECONNECT))
        contentContainer.setWarningClickListener {
            presenter.setEditable(false)
        }
        contentContainer.showWarning()
        refreshLayout.isEnabled = false
    }

    override fun showRetry() {
        contentContainer.setWarningMessage(ResourceUtils.getString(R.string.content_family_message_empty_tip))
        contentContainer.showWarning()
        refreshLayout.isEnabled = false
    }

    override fun showMessage(id: String?) {
        // Returns when the fragment has no context, and ignores a null or empty id.
        val context = context ?: return
        if (!id.isNullOrEmpty())
            MessageRouter.openMessage(context, id)
    }

    override fun onLoadMoreComplete() {
        // Stops scrolling only when the final entry is the last visible row, for example 20 rows
        // with row 19 visible; with no rows, -1 equals size - 1, so scrolling is stopped too.
        if (lastVisiblePosition == adapter.getDataList().size - 1)
            recyclerView.stopScroll()
    }

    override fun onRefreshComplete() {
        refreshLayout.isRefreshing = false
    }

    override fun showEmptyView() {
        // The LoadMoreItem check runs 300 ms after the empty view is shown, and the timer's
        // subscription is registered with addDisposable.
        addDisposable(Observable.timer(300, TimeUnit.MILLISECONDS).compose(RxCache.passThroughTransformer<Long>()).subscribe { triggerLoadMore() })
    }

    private fun triggerLoadMore() {
        // 最后可见的是加载更多条目时才请求下一页
        if (isLoadingItemVisible()) {
            presenter.loadMessages()
        }
    }

    private fun isLoadingItemVisible(): Boolean {
        // Example: if the last visible position is 5 and entry 5 is a LoadMoreItem, this gives
        // true; -1 gives false.
        val lastVisibleItem = this.lastVisiblePosition
        if (lastVisibleItem >= 0) {
            val data: Any? = adapter.getDataList().getOrNullAt(lastVisibleItem)
            if (data != null && data is CommonHeaderComponent.LoadMoreItem) {
                return true
            }
        }
        return false
    }

    private val lastVisiblePosition: Int
        get() {
            val layoutManager = recyclerView.getLayoutManager()
            // Returns -1 when there is no layout manager or it is not linear, which
            // isLoadingItemVisible treats as no match.
            if (layoutManager != null && layoutManager is LinearLayoutManager) {
                return layoutManager.findLastVisibleItemPosition()
            }
            return -1
        }

    override fun setHasMore(hasMore: Boolean) {
        // Turns pull-to-refresh back on whatever hasMore is, undoing the disable from
        // showNetworkError or showRetry.
        refreshLayout.isEnabled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Defaults to true; MessageFollowingFragment returns false.
     */
    protected open fun shouldRefreshOnResume(): Boolean {
        return true
    }

    /**
     * Chooses the container's warning background in setupViews: the base color when true, white
     * when false.
     */
    abstract fun isFollowingPage(): Boolean

}
