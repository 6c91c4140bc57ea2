/*
 * Sends an edited profile to the API and reports the outcome to the attached view, or by toast for
 * failures.
 */
package com.lorrenia.quasato.user.profile

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.network.ApiServiceHolder

class EditProfilePresenterImpl : EditProfileContract.EditProfilePresenter() {
    /**
     * Returns the contract's view interface, which matches the view type of EditProfilePresenter.
     */
    override fun getViewClass(): Class<*> {
        return EditProfileContract.EditProfileView::class.java
    }

    override fun saveProfile(profile: EditProfileModel) {
        ApiServiceHolder.api.editProfile(profile)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(data: EmptyResponse) {
                        onSaved(data)
                    }

                    fun onSaved(data: EmptyResponse) {
                        // The view may already be detached, hence the safe call, and the save
                        // succeeds silently in that case.
                        view?.onProfileSaved()
                    }

                    // Save is switched off whenever onFinish runs, whatever the result was.
                    override fun onFinish() {
                        view?.setSaveEnabled(false)
                    }

                    override fun showError(code: Int, message: String?) {
                        // The error code is ignored. A null message falls back to the generic
                        // unknown-error text.
                        ToastUtils.showToast(message ?: ResourceUtils.getString(R.string.tip_unknown_error))
                    }

                    override fun onNetworkError() {
                        // Network failures get their own toast and do not go through showError.
                        ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
                    }
                })
    }
}
