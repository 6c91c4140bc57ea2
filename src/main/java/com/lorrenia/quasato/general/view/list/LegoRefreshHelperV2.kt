package com.lorrenia.quasato.general.view.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Drives a list's pull-to-refresh and load-more: a swipe asks for a refresh; scrolling within
 * [PRELOAD_ROWS] rows of the end asks for more, once at a time, while there is more. It also keeps
 * the keyword that the list is filtered by.
 */
class LegoRefreshHelperV2 {

    interface OnRefreshListener {
        fun onRefresh()

        fun onLoadMore()
    }

    private var listener: OnRefreshListener? = null
    private var loadMoreEnabled = true
    private var hasMore = true
    private var loading = false

    /** The keyword the list's rows are filtered or highlighted by. */
    var keyword: String? = null
        @JvmName("assignKeyword") private set

    fun bindRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) checkLoadMore(recyclerView)
            }
        })
    }

    fun bindRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        refreshLayout.setOnRefreshListener {
            loading = false
            listener?.onRefresh()
        }
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        loading = false
    }

    fun onLoadMoreFailed() {
        loading = false
    }

    fun onLoadFinished() {
        loading = false
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    private fun checkLoadMore(recyclerView: RecyclerView) {
        if (!loadMoreEnabled || !hasMore || loading) return
        val manager = recyclerView.layoutManager ?: return
        val last = when (manager) {
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        if (last >= 0 && last >= manager.itemCount - 1 - PRELOAD_ROWS) {
            loading = true
            listener?.onLoadMore()
        }
    }

    companion object {
        const val PRELOAD_ROWS = 3
    }
}
