package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter

/** A presenter that saves the family's texts for the editor page. */
open class FamilyBasePresenter : BasePresenter<FamilyEditView>() {
    override fun getViewClass(): Class<*> = FamilyEditView::class.java
}
