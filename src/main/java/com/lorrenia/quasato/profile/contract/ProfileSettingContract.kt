/*
 * MVP contract for a profile setting toggle: the presenter sends a keyed on/off update, and the
 * view shows an error, a numeric value or the switch state.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface ProfileSettingContract {

    interface ProfileSettingView : MvpView {
        fun showErrorMessage(errorMessage: String?)

        fun showSettingValue(value: Int?)

        fun showSwitchState(isOn: Boolean)
    }

    abstract class ProfileSettingPresenter : BasePresenter<ProfileSettingView>() {
        /** A setting request is in flight. */
        var isProcessing: Boolean = false
            /**
             * Only presenter subclasses can change it; views and callers can only read it.
             */
            protected set

        abstract fun updateSetting(key: String?, state: Boolean)
    }
}
