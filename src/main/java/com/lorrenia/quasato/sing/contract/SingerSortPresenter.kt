package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * Loads the artists of a [SingerSortView].
 */
abstract class SingerSortPresenter : BasePresenter<SingerSortView>() {
    abstract fun loadData()

    override fun getViewClass(): Class<*> = SingerSortView::class.java
}
