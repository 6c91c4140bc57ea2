/*
 * Lists a square tab's families through a ListPresenter fed by SquareDataSource for that tab. The
 * given transform turns each FamilyInfoBean into a row, and subclasses add joining a family.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.datasource.SquareDataSource
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.general.list.ListPresenter
import io.reactivex.disposables.Disposable

/** A square tab's families ([SquareDataSource] of [tab]), each made a row by [transform]. */
abstract class BaseFamilyJoinPresenter(tab: TabBean?, transform: (FamilyInfoBean) -> Any) :
        ListPresenter<FamilyInfoBean, FamilyJoinView>(SquareDataSource(tab), transform) {

    override fun getViewClass(): Class<*> = FamilyJoinView::class.java

    abstract fun joinFamily(familyId: String?, showTip: Boolean)

    /**
     * Lets subclasses add a subscription to the base presenter's disposables.
     */
    protected fun addRxDisposed(disposable: Disposable?) = addDisposable(disposable)
}
