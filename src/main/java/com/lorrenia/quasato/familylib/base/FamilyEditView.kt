package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView

/** The family's text editor page ([com.lorrenia.quasato.familylib.EdittextActivity]) while it saves. */
interface FamilyEditView : MvpView {
    fun showLoading()

    fun hideLoading()
}
