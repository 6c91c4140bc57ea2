/*
 * Declares the empty view and presenter types that connect the cover fragment to its presenter.
 */
package com.lorrenia.quasato.publish.edit.cover

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface CoverContract {
    interface View : MvpView {

    }

    abstract class Presenter : BasePresenter<View>() {

    }
}
