package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.sing.bean.CollabTabBean

/**
 * The collab page: its tabs, or the loading, empty, warning and error states.
 */
interface CollabView : MvpView {
    fun showTabs(model: CollabTabBean)

    fun showLoading()

    /** No tabs to show. */
    fun showContent()

    fun showWarning(msg: String)

    fun showError(msg: String)
}

abstract class CollabPresenter : BasePresenter<CollabView>() {
    /** Loads the collab tabs. */
    abstract fun loadData()

    override fun getViewClass(): Class<*> = CollabView::class.java
}
