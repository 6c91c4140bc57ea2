/*
 * Shows a recording's comments in one list made of three adapter sections, in the order init adds
 * them: the hot-comment title, the hot comments, then the newest comments. The page pushes data in
 * through showComments, appendComments, showHotComment, removeHotComment and showHotParentComment,
 * and gets taps back through the CommentActionListener set with setListener. The adapter, the
 * listeners and the load-more state belong to the fragment rather than to its view, so
 * onCreateView can rebuild the list with what was set before. Setters called while no view exists
 * are kept and applied then.
 */
package com.lorrenia.quasato.playdetail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.quasato.comment.CommentActionListener
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.comment.bean.HotCommentTitleBean
import com.lorrenia.quasato.comment.viewbinder.CommentItemViewBinder
import com.lorrenia.quasato.comment.viewbinder.HotCommentTitleViewBinder
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter2
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.playdetail.PlayDetailActivity

/**
 * The comments tab of the play detail page: the hot comments under their title, then the newest
 * comments, paged in as the list reaches its end while the presenter says there are more.
 */
class PlayDetailCommentFragment : BaseFragment() {

    /**
     * Sections are keyed by String, and the order in which init adds them sets the display order,
     * so the title row sits above the hot comments, which sit above the newest.
     */
    private val adapter = MultiTypeAdapter2<String>()
    /**
     * Kept here rather than in the binder, so the listener can be set or replaced after the view
     * exists; the binder's listener forwards to whatever is current, and a null one drops taps.
     */
    private var listener: CommentActionListener? = null
    private var loadMoreListener: TypeRecyclerView.LoadingListener? = null
    private var recyclerView: TypeRecyclerView? = null
    /**
     * The last value given to setHasMore, replayed into a freshly created list, because the
     * fragment can outlive its view.
     */
    private var hasMore = false

    init {
        adapter.addSection(HotCommentTitleBean::class.java.name)
        adapter.addSection(PlayDetailActivity.hotCommentTag)
        adapter.addSection(PlayDetailActivity.recentCommentTag)
    }

    fun setListener(listener: CommentActionListener?) {
        this.listener = listener
    }

    fun setLoadMoreListener(listener: TypeRecyclerView.LoadingListener?) {
        loadMoreListener = listener
        // Applies at once when the view exists; otherwise onCreateView picks up the stored
        // listener.
        recyclerView?.setLoadingListener(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = TypeRecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        adapter.register(CommentItemBean::class.java, CommentItemViewBinder(requireActivity(), object : CommentActionListener {
            override fun onItemClick(bean: CommentItemBean?) {
                listener?.onItemClick(bean)
            }

            override fun onItemLongClick(bean: CommentItemBean?) {
                listener?.onItemLongClick(bean)
            }

            override fun onReplyClick(bean: CommentItemBean?) {
                listener?.onReplyClick(bean)
            }

            override fun onAvatarClick(bean: CommentItemBean?) {
                listener?.onAvatarClick(bean)
            }

            override fun onNameClick(bean: CommentItemBean?) {
                listener?.onNameClick(bean)
            }

            override fun onLikeClick(bean: CommentItemBean?, position: Int) {
                listener?.onLikeClick(bean, position)
            }
        }))
        adapter.register(HotCommentTitleBean::class.java, HotCommentTitleViewBinder())
        list.adapter = adapter
        // Only loading more at the end of the list is used; pull-to-refresh stays off.
        list.setPullRefreshEnabled(false)
        list.setLoadingListener(loadMoreListener)
        // Restores whether the list may still ask for more; for example, false after the last page
        // means no further load fires.
        list.finishLoadMore(hasMore)
        recyclerView = list
        return list
    }

    override fun onDestroyView() {
        // Without the reference, later setHasMore, setLoadMoreListener and scroll calls touch no
        // view until a new one is made, while the adapter keeps its items.
        recyclerView = null
        super.onDestroyView()
    }

    /** The hot and newest comments of the recording (null or empty: none). */
    fun showComments(hotComments: List<CommentItemBean>?, recentComments: List<CommentItemBean>?) {
        // An empty or null hot list also removes the title row, so a bare title never shows.
        // Otherwise the title carries the count: 3 hot comments give a title built from 3.
        if (hotComments.isNullOrEmpty()) {
            adapter.clearItems(HotCommentTitleBean::class.java.name)
        } else {
            adapter.setItems(HotCommentTitleBean::class.java.name, listOf(HotCommentTitleBean(hotComments.size)))
        }
        adapter.setItems(PlayDetailActivity.hotCommentTag, hotComments)
        adapter.setItems(PlayDetailActivity.recentCommentTag, recentComments)
        adapter.notifyDataSetChanged()
    }

    /** A comment just posted: first among the newest. */
    fun showHotComment(bean: CommentItemBean) {
        adapter.insertItems(PlayDetailActivity.recentCommentTag, 0, listOf(bean))
        adapter.notifyDataSetChanged()
        recyclerView?.scrollToPosition(0)
    }

    /** These comments changed: their rows are drawn again (all rows when both are null). */
    fun showHotParentComment(hotComment: CommentItemBean?, parentComment: CommentItemBean?) {
        if (hotComment == null && parentComment == null) {
            adapter.notifyDataSetChanged()
            return
        }
        val items = adapter.items
        // Matching is by identity (===), so only the very objects the adapter holds are refreshed,
        // and an equal copy is not. Each comment can match several rows, for example one object
        // held in both sections, and every matching index is notified.
        listOfNotNull(hotComment, parentComment).forEach { comment ->
            items.forEachIndexed { index, item -> if (item === comment) adapter.notifyItemChanged(index) }
        }
    }

    fun removeHotComment(bean: CommentItemBean) {
        // The comment is taken out of both sections because it may sit in either.
        adapter.removeItem(PlayDetailActivity.hotCommentTag, bean)
        adapter.removeItem(PlayDetailActivity.recentCommentTag, bean)
        val hot = adapter.getItems(PlayDetailActivity.hotCommentTag)
        // When the removal empties the hot section, its title goes too, the same rule that
        // showComments keeps.
        if (hot.isNullOrEmpty()) {
            adapter.clearItems(HotCommentTitleBean::class.java.name)
        }
        adapter.notifyDataSetChanged()
    }

    /** The next page of the newest comments. */
    fun appendComments(commentItems: List<CommentItemBean>) {
        adapter.addItems(PlayDetailActivity.recentCommentTag, commentItems)
        adapter.notifyDataSetChanged()
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        recyclerView?.finishLoadMore(hasMore)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PlayDetailCommentFragment = PlayDetailCommentFragment()
    }
}
