package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * Loads the songs of a [SongListView]; [refresh] loads them again from the first.
 */
abstract class SongListPresenter : BasePresenter<SongListView>() {
    abstract fun refresh()

    override fun getViewClass(): Class<*> = SongListView::class.java
}
