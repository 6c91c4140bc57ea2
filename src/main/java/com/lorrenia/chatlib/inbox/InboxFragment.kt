/*
 * Shows the chat inbox as a RecyclerView list driven by an InboxContract presenter, and reports
 * list state to an optional ChatInboxView host. Presenter results arrive through
 * showConversationList and showItem, which replace the adapter items. When scrolling stops, a 300
 * ms timer checks whether the last rows are visible and a load-more item ends the list; if so, it
 * calls the presenter. Row menu requests come back through InboxActionListener, and the menu is
 * rebuilt on each request. Host calls are skipped until setHost supplies a host.
 */
package com.lorrenia.chatlib.inbox

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.quavarex.lego.util.b_2
import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.R
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.view.dialog.ActionSheetDialog
import com.lorrenia.common.view.dialog.ActionSheetItem
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.chatinterfacelib.BaseChatFragment
import com.lorrenia.quasato.chatinterfacelib.ChatInboxView
import io.reactivex.functions.Consumer
import io.rong.imlib.model.Conversation
import java.util.concurrent.TimeUnit

class InboxFragment : BaseChatFragment<InboxContract.Presenter, InboxContract.View>(), InboxContract.View, InboxActionListener {

    companion object {
    }

    /**
     * Receives the loading, empty, list, retry and load-more states; while it is null, those state
     * changes are dropped.
     */
    private var host: ChatInboxView? = null
    private val mRecyclerView: RecyclerView by bindView(R.id.recycler_view)

    /**
     * Created on first access through mAdapter, so the arguments are read only at that point;
     * from_page_source may be null.
     */
    private val adapterLazy = lazy {
        InboxLegoAdapter(this, arguments?.getString("from_page_source"))
    }

    fun setHost(host: ChatInboxView?) {
        this.host = host
    }

    /**
     * The inbox of the chats on imsdk (FeatureFlags.switchOn); RongCloud's inbox presenter, which
     * has no server here, is not in the build.
     */
    fun createInboxPresenter(): InboxContract.Presenter {
        return InboxPresenter2()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chatlib_fragment_inbox, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        mRecyclerView.apply {
            itemAnimator = b_2()
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@InboxFragment.context)
            // Each time scrolling settles, a delayed check for the end of the list is scheduled.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleLoadMore()
                    }
                }
            })
        }
    }

    private fun scheduleLoadMore() {
        // The timer subscription is handed to addDisposable along with the fragment's other
        // subscriptions.
        addDisposable(
                io.reactivex.Observable.timer(300L, TimeUnit.MILLISECONDS)
                        .compose(RxCache.passThroughTransformer()).subscribe(
                                object : Consumer<Long> {
                                    override fun accept(it: Long) {
                                        // Runs after the 300 ms delay, so visible positions are
                                        // read once the scroll has settled.
                                        loadMoreIfNeeded()
                                    }
                                }
                        )
        )
    }

    private fun loadMoreIfNeeded() {
        if (isNearEnd()) {
            // Reached only when isNearEnd holds; showConversationList also runs this check after
            // each new list.
            presenter.setMessageTop(true)
        }
    }

    private fun isNearEnd(): Boolean {
        // Example: with 20 items, the check passes when the last visible position is 17 or more
        // and item 19 is a LoadMoreItem. A value of -1 from an unknown layout manager always fails
        // it.
        val v = findLastVisiblePosition()
        return v >= 0 && v >= mAdapter.getItems().size - 3 && mAdapter.getItems().let { it.getOrNull(it.lastIndex) } is CommonHeaderComponent.LoadMoreItem
    }

    /**
     * 找到最后一个可见的 Item 位置
     */
    private fun findLastVisiblePosition(): Int {
        val layoutManager = mRecyclerView.layoutManager
        return when (layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Edit mode is set on every visibility change, whether hidden or shown, and is reset in
        // onPause; refresh runs only when the fragment becomes visible.
        presenter.setEditMode(true)
        if (visible) {
            presenter.refresh()
            presenter.setRefreshing(true)
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.setEditMode(false)
    }

    override fun showConversationList(dataList: List<Any>) {
        mAdapter.b(dataList)
        // Checked right away because a short list may already show its load-more item without any
        // scrolling.
        loadMoreIfNeeded()
    }

    /** Shows the row again with the model's new content, in its place. */
    override fun showItem(model: Any) {
        // Values that are not a ConversationModel are ignored.
        val row = model as? InboxConversationComponent.ConversationModel ?: return
        mAdapter.b(mAdapter.getItems().map {
            // A row matches when both its conversationId and type equal the model's. Every match
            // is replaced, and all other rows keep their order.
            if (it is InboxConversationComponent.ConversationModel && it.conversationId == row.conversationId && it.type == row.type) row else it
        })
    }

    override fun showEmpty() {
        host?.showLoading()
    }

    override fun hideRefresh() {
        host?.showList()
    }

    override fun showLoading() {
        host?.showEmpty()
    }

    override fun showError() {
        host?.showRetry()
    }

    override fun finishRefresh() {
        host?.hideLoadMore()
    }

    override fun showConversationMenu(conversationId: String?, type: Conversation.ConversationType?, top: Boolean, fingerDownPoint: Point) {
        buildConversationMenu(conversationId, type, top, fingerDownPoint)
    }

    /**
     * Only one menu is kept at a time; a new request dismisses the previous one first.
     */
    private var popupMenu: ActionSheetDialog? = null

    private fun buildConversationMenu(conversationId: String?, type: Conversation.ConversationType?, top: Boolean, point: Point) {
        popupMenu?.dismiss()
        // No menu is shown while the fragment has no activity.
        activity?.let {
            popupMenu = ActionSheetDialog(it)
            val list = ArrayList<ActionSheetItem>()
            // Item 0 is always present; item 1 toggles pinning and is left out for the
            // lego_index_chat_request entry. Because item 1 always follows item 0, the list
            // positions equal these ids in the click handler.
            list.add(ActionSheetItem(0, ResourceUtils.getString(R.string.chatlib_delete)))
            if (conversationId != "lego_index_chat_request") {
                list.add(ActionSheetItem(1, ResourceUtils.getString(if (top) R.string.chatlib_unpin else R.string.chatlib_pin)))
            }
            popupMenu?.setOnItemClickListener(object : ActionSheetDialog.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    when (position) {
                        0 -> presenter.loadConversation(conversationId, type)
                        // Passes the opposite of the current pin state, so a pinned conversation
                        // is unpinned.
                        1 -> presenter.loadConversationWithRefresh(conversationId, type, !top)
                    }
                }
            })
            popupMenu?.setItems(list)
            popupMenu?.showAt(point)
        }
    }

    override fun onDestroyView() {
        // The menu is dismissed and unread is cleared before the base class tears the view down.
        popupMenu?.dismiss()
        presenter.clearUnread()
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        // Starts at the top of the list the first time the inbox is shown.
        mRecyclerView.scrollToPosition(0)
    }

    override fun onStopCapture() {
        presenter.loadMore()
    }

    override fun onRefreshData() {
        presenter.refresh()
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        presenter.setFilter(visible)
    }

    /**
     * Forwards to the presenter, which also gets setRefreshing(true) whenever the fragment becomes
     * visible.
     */
    fun setLoadingEnabled(enabled: Boolean) {
        presenter.setRefreshing(enabled)
    }

    /**
     * Getter over adapterLazy, so the adapter is built on its first read.
     */
    private val mAdapter
        get() = adapterLazy.value

    /**
     * Supplies the presenter from createInboxPresenter, which always returns an InboxPresenter2.
     */
    override fun createPresenter() = createInboxPresenter()
}
