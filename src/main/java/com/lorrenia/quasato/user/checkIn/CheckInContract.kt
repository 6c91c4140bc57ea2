/*
 * Empty MVP contract pairing a marker view interface with an abstract presenter typed to it.
 */
package com.lorrenia.quasato.user.checkIn

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface CheckInContract {

    interface CheckInContractView : MvpView {

    }

    abstract class CheckInPresenter : BasePresenter<CheckInContractView>() {

    }
}
