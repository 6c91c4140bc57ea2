package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * A page that lists songs (a category's songs, `subpage2/CategorySongListFragment`): the songs,
 * or why there are none.
 */
interface SongListView : MvpView {
    fun showData(dataList: List<Any>)

    fun showError(code: Int, message: String)

    fun showNetworkError()

    fun showEmpty()
}
