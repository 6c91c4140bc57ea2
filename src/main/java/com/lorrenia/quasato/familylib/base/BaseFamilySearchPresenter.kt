package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.adapter2.SearchResultBinder
import com.lorrenia.quasato.familylib.datasource.SearchDataSource
import com.lorrenia.quasato.general.list.ListPresenter
import io.reactivex.disposables.Disposable

/**
 * The families that a search finds ([SearchDataSource]), each a search row whose status is 0 for the
 * user's own family, 2 when the user has asked to join, 3 when it is full, else 1 (may join).
 */
abstract class BaseFamilySearchPresenter : ListPresenter<FamilyInfoBean, FamilySearchView>(SearchDataSource(), {
    val status = when {
        it.isInFamily -> 0
        it.isApplying -> 2
        it.totalCount >= it.maxCount -> 3
        else -> 1
    }
    SearchResultBinder.Model(it.id, it.coverUrl, it.level?.icon, it.name, it.totalCount, it.maxCount, status, it.familyLabel)
}) {

    override fun getViewClass(): Class<*> = FamilySearchView::class.java

    abstract fun search(keyword: String)

    abstract fun applyJoin(familyId: String?)

    protected fun addRxDisposed(disposable: Disposable?) = addDisposable(disposable)
}
