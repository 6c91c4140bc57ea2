/*
 * Binds the square page to FamilySquareView. Subclasses load the tabs and register their Rx
 * subscriptions through addRxDisposed.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter
import io.reactivex.disposables.Disposable

/** Loads the family square's tabs. */
abstract class BaseFamilySquarePresenter : BasePresenter<FamilySquareView>() {

    override fun getViewClass(): Class<*> = FamilySquareView::class.java

    abstract fun loadData()

    protected fun addRxDisposed(disposable: Disposable?) = addDisposable(disposable)
}
