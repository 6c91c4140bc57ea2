package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter

/** The titles page's presenter: loads the family's titles and the page's title button. */
abstract class BaseTitlePresenter : BasePresenter<FamilyTitleContract>() {
    override fun getViewClass(): Class<*> = FamilyTitleContract::class.java

    abstract fun loadTitleInfo()

    abstract fun loadTitleButton()
}
