/*
 * View contract for a share dialog: loading toggle, error display, dismissal and access to the
 * hosting fragment.
 */
package com.lorrenia.quasato.share.ui

import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.mvp.MvpView

interface ShareDialogView : MvpView {
    fun setLoadingVisible(visible: Boolean)

    fun showError()

    fun dismissDialog()

    fun getHostFragment(): Fragment?
}
