/*
 * Minimal presenter-view pair whose presenter adds only dispose and whose view adds nothing beyond
 * BaseView.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView

interface SimpleContract {
    interface SimplePresenter : BasePresenter {
        fun dispose()
    }

    interface SimpleView : BaseView<SimpleContract.SimplePresenter> {
    }

}
