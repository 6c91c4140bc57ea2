/*
 * Filled by its presenter in a set order: loading shown on a first load, then labels, banner, the
 * first song selection, feed tabs, song count and content; each load ends with loading hidden and
 * onLoadComplete, whether it brought data or an error.
 */
package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.sing.bean.LibrarySingRes
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem

/**
 * The song library home, as its presenter fills it.
 */
interface LibraryView : MvpView {
    fun showLoadError(errorCode: Int, message: String)
    fun showNetworkError()
    fun setLoadingVisible(visible: Boolean)
    fun showTopLabels(labels: List<LabelBean>?)
    fun showBanner(banner: BannerBean?)
    fun showContent()
    fun showSongSelection(list: List<Any>?, singSelection: LibrarySingRes.LibrarySingSelection)
    fun showTrendTabs(trendTabCategory: List<TabCategoryItem>, sortable: Boolean)
    fun showMySongCount(count: Int)
    fun onLoadComplete()
}
