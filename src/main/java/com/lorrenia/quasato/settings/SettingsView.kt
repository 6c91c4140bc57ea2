/*
 * Settings view contract covering loading toggles, numeric error codes and plain-text messages.
 */
package com.lorrenia.quasato.settings

import com.lorrenia.framework.fragment.mvp.MvpView

interface SettingsView : MvpView {
    fun showErrorCode(errorCode: Int)

    fun hideLoading()

    fun showLoading()

    fun showMessage(message: String)
}
