/*
 * Checks a phone number's status with the server before a login or registration flow may continue.
 * checkPhoneStatus shows the loading dialog and subscribes a PhoneStatusCallback to the status
 * request. It then passes the subscription's disposable to LoginPromptManager. The callback then
 * does one of three things: runs the caller's runnable to continue, opens InputPasswordActivity,
 * or shows a toast and sometimes backs out of the activity. The dialog is dismissed on every
 * outcome except the two that run the runnable.
 */
package com.lorrenia.quasato.user.login.phone

import android.app.Activity
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.phone.ui.InputPasswordActivity
import com.lorrenia.quasato.user.model.PhoneStatusCheckModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class PhoneNumberChecker {
    companion object {

        /**
         * Carries everything it needs to act on the response. The runnable continues the caller's
         * flow, page and phoneNumber go to InputPasswordActivity.start, and progress is the dialog
         * it dismisses.
         */
        class PhoneStatusCallback(
            private val activity: Activity,
            private val runnable: Runnable,
            private val page: Any,
            private val phoneNumber: String,
            private val progress: LoadingDialog
        ) : ApiSubscriber<PhoneStatusCheckModel>() {

            override fun onData(data: PhoneStatusCheckModel) {
                handleStatus(data)
            }

            /**
             * The cases are checked in order, so an invalid number stops here whatever its
             * registration flags say. A flag counts only when exactly true, so null acts as false.
             * For example, valid=true, register=null and phoneRegisterSupport=true runs the
             * runnable. Both runnable branches return early and skip progress.dismiss, so the
             * dialog stays open. Every other branch falls through to dismiss.
             */
            fun handleStatus(model: PhoneStatusCheckModel) {
                when {
                    model.valid != true -> showToast(activity.getString(R.string.user_invalid_number))
                    model.register != true -> {
                        if (model.phoneRegisterSupport == true) {
                            runnable.run()
                            return
                        } else {
                            showToast(activity.getString(R.string.user_mobile_register_no_support))
                            activity.onBackPressed()
                        }
                    }
                    // This branch is reached only when register is exactly true, so it always
                    // matches here.
                    model.register == true -> {
                        if (model.password == true) {
                            showToast(activity.getString(R.string.user_login_bind_password))
                            // A registered number that has a password opens InputPasswordActivity
                            // with the facebook flag, the number and 110.
                            InputPasswordActivity.start(page, model.facebook, phoneNumber, 110)
                        } else if (model.facebook != true) {
                            runnable.run()
                            return
                        } else {
                            showToast(activity.getString(R.string.user_canot_regist))
                            activity.onBackPressed()
                        }
                    }
                }
                progress.dismiss()
            }

            /**
             * The dialog is dismissed first. No error code is handled specially here, unlike the
             * email login path.
             */
            override fun showError(code: Int, message: String?) {
                progress.dismiss()
                if (message.isNullOrEmpty()) {
                    showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                } else {
                    showToast(message)
                }
            }

            override fun onNetworkError() {
                progress.dismiss()
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            /**
             * Does nothing, because each outcome above dismisses the dialog itself where needed.
             */
            override fun onFinish() = Unit
        }

        fun checkPhoneStatus(progress: LoadingDialog, phoneNumber: String, activity: Activity, page: Any, runnable: Runnable) {
            progress.show(false, false)
            val callback = PhoneStatusCallback(activity, runnable, page, phoneNumber, progress)
            ApiServiceHolder.api.getPhoneStatus(phoneNumber).compose(RxCache.passThroughTransformer()).subscribe(callback)
            // callback.disposable is read only after subscribe, so the subscription already exists
            // when it is handed over.
            LoginPromptManager.addDisposable(callback.disposable)
        }
    }
}
