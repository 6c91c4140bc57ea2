/*
 * Supplies a new TrendPresenter on each call, either through create or by invoking the object as a
 * function.
 */
package com.lorrenia.quasato.detail.ui

import com.lorrenia.quasato.trend.presenter.list.TrendPresenter

object TrendPresenterFactory : () -> TrendPresenter {

    override operator fun invoke() = create()

    fun create(): TrendPresenter {
        return TrendPresenter()
    }

}
