/*
 * Presenter-view pair in which the presenter loads the turntable switch and the view receives the
 * resulting TurntableSwitch to show.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.fragment.BaseView
import com.lorrenia.quasato.online.bean.TurntableSwitch

interface TurntableContract {
    interface TurntablePresenter : BasePresenter {
        fun loadTurntableSwitch()
    }

    interface TurntableView : BaseView<TurntableContract.TurntablePresenter> {
        fun showTurntableSwitch(turntableSwitch: TurntableSwitch)
    }

}
