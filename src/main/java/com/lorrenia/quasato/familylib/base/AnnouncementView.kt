package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilyTitleAnnouncementBean

/** The family's title rules page ([com.lorrenia.quasato.familylib.ui.FamilyAnnouncementFragment]) as its presenter drives it. */
interface AnnouncementView : MvpView {
    fun showLoading()

    fun hideRefreshing()

    fun showAnnouncement(content: String?)

    fun showTitleAnnouncement(content: FamilyTitleAnnouncementBean?)

    fun showErrorMessage(message: String)

    fun showNetworkError()
}
