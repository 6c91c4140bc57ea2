package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilySquareBean

/** The family square page: its tabs, or its loading, empty and error states. */
interface FamilySquareView : MvpView {
    fun showLoading()
    fun showEmpty()
    fun showTabs(model: FamilySquareBean)
    fun showError(message: String)
    fun finish()
}
