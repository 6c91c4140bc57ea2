package com.lorrenia.quasato.general.view.loadmore

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for more when a list is scrolled to its last row, once at a time, while there is more.
 */
class LoadMoreHelper {

    interface LoadMoreListener {
        /** The loading state was reset. */
        fun onReset()

        /** The list reached its end: load the next page. */
        fun onLoadMore() {}
    }

    private var listener: LoadMoreListener? = null
    private var hasMore = true
    private var loading = false

    fun setListener(listener: LoadMoreListener?) {
        this.listener = listener
    }

    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || loading || !hasMore) return
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                if (manager.findLastVisibleItemPosition() >= manager.itemCount - 1) {
                    loading = true
                    listener?.onLoadMore()
                }
            }
        })
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun stopLoading() {
        loading = false
    }

    fun resetLoading() {
        loading = false
        hasMore = true
        listener?.onReset()
    }
}
