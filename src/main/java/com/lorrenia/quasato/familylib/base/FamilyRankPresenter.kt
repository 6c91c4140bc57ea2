package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter

/** Keeps the family whose rankings the rank tab shows. */
open class FamilyRankPresenter : BasePresenter<PresenterHost>() {
    private var familyId: String? = null

    override fun getViewClass(): Class<*> = PresenterHost::class.java

    fun setFamilyId(id: String?) {
        familyId = id
    }

    fun getFamilyId(): String? = familyId
}
