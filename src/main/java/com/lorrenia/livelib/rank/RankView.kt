package com.lorrenia.livelib.rank

import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * What a rank presenter shows: the rows of a ranking, its paging state and its failures.
 */
interface RankView : MvpView {
    /** The whole list so far: the first-place row, then the common rows. */
    fun showRankList(list: List<Any>)

    /** The ranking has no one in it. */
    fun showNoMoreData()

    /** Whether scrolling to the end asks for the next page. */
    fun setLoadMoreEnabled(enabled: Boolean)

    /** Asks for the next page if the list is scrolled to its end. */
    fun loadMoreIfAtEnd()

    /** A request has ended, with data or without. */
    fun onLoadFinish()

    fun showError(errorCode: Int, message: String)

    fun showNetworkError()

    /** The ranking could not be reached: the view gives up on it. */
    fun dispose()
}
