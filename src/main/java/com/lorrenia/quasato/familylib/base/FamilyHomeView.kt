/*
 * Lists what a presenter can ask of a family's home page: show the loaded home, report errors (one
 * of which also closes the page), end refreshing, report a join request's outcome, and show the
 * privilege and title guides.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilyHomeBean
import com.lorrenia.quasato.familylib.bean.FamilyPrivilegeBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleGuideBean

/** A family's home page. */
interface FamilyHomeView : MvpView {
    fun showMessage(error: String)
    fun trackHomeData(home: FamilyHomeBean)
    fun showHomeData(home: FamilyHomeBean)
    fun showErrorAndFinish(message: String)
    fun stopRefreshing()
    fun onApplyResult(applied: Boolean)
    fun showPrivilegeGuide(privilege: FamilyPrivilegeBean)
    fun finishPage()
    fun showTitleGuide(guideTitleBean: FamilyTitleGuideBean)
}
