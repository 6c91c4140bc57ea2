/*
 * Sends a block or unblock request for a user through UserManager and reports the outcome to the
 * profile setting view. updateSetting builds an ApiSubscriber whose callbacks drive the view, sets
 * isProcessing around the request and registers the subscription with addDisposable so the
 * presenter can release it later.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.profile.contract.ProfileSettingContract
import com.lorrenia.quasato.user.UserManager

class BlockUserPresenter : ProfileSettingContract.ProfileSettingPresenter() {
    override fun getViewClass(): Class<*> {
        return ProfileSettingContract.ProfileSettingView::class.java
    }

    override fun updateSetting(userId: String?, block: Boolean) {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {

            // Runs only after the server accepts the change, so the local private conversation is
            // removed and the switch state updated only on success; the switch is set to the
            // requested block value.
            override fun onData(response: EmptyResponse) {
                if (block) { // block
                    userId?.let {
                        ChatServiceFacade.removePrivateConversation(it)
                    }
                    view?.showSettingValue(R.string.block_success);
                } else {
                    view?.showSettingValue(R.string.unblock_success);
                }
                view?.showSwitchState(block);
            }

            override fun onNetworkError() {
                view?.showSettingValue(R.string.network_error_toast);
            }

            override fun onFinish() {
                isProcessing = false
            }

            override fun showError(errorCode: Int, message: String?) {
                view?.showErrorMessage(message);
            }
        }

        // Set before subscribing and cleared again in onFinish, so it is true exactly while a
        // request is in flight.
        isProcessing = true
        (if (block) UserManager.blockUser("user_profile", userId) else UserManager.unblockUser(
            "user_profile",
            userId
        ))
            .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }
}
