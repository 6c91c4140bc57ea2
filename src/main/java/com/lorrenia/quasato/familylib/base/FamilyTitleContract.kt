/*
 * Lists the loading, content, empty, error and refresh states that the titles page's presenter can
 * set, plus the title button.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilyTitleButtonBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleInfoBean

/** The family's titles page ([com.lorrenia.quasato.familylib.ui.FamilyTitleFragment]) as its presenter drives it. */
interface FamilyTitleContract : MvpView {
    fun showLoading()

    fun showTitleInfo(data: FamilyTitleInfoBean)

    fun showEmptyState()

    fun showContent()

    fun stopRefresh()

    fun showError(message: String)

    fun showNetworkError()

    /**
     * The button data may be null.
     */
    fun showTitleButton(data: FamilyTitleButtonBean?)
}
