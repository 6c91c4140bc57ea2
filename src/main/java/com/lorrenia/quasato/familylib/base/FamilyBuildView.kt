package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean

/** The page that builds a family or edits one, as its presenter drives it. */
interface FamilyBuildView : MvpView {
    fun showName(name: String)
    fun setAnnouncementHint(hint: String)
    fun showCreateFamilyDialog(message: String)
    fun showFamilyBoard(model: FamilyBoardBean)
    fun showLoading()
    fun hideLoading()
    fun showError(errorMsg: String)
    fun showErrorMessage(errorMsg: String)
    fun showContinueDialog(message: String)
    fun finishActivity()
}
