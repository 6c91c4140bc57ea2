/*
 * Defines the contract for the detail screens: the view takes a loaded recording model, errors,
 * messages and an expired signal, and a presenter offers loading plus a validity check.
 */
package com.lorrenia.quasato.contentclassify.bgm

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingTabsResponseModel

interface BgmContract {
    interface View2<T : RecordingTabsResponseModel> : MvpView {
        fun showData(data: T)
        fun showError(message: String)
        fun showMessage(message: String, showToast: Boolean?)
        fun hideLoading()
        fun showExpired()
    }

    abstract class Presenter : BasePresenter<View2<RecordingTabsResponseModel>>() {

        abstract fun loadData()

        abstract fun isValid(): Boolean

    }
}
