/*
 * Defines the contract for the blocked-user screen. The presenter loads and pages blocked users,
 * remembers a selected user and unblocks it. The view answers with loading states, the list, a
 * confirmation prompt and messages.
 */
package com.lorrenia.quasato.profile.blocklist

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

class BlockedUserContract {

    interface View : MvpView {
        fun showToast(resId: Int?)
        fun showErrorMessage(message: String?)
        /**
         * Takes List<Any> because the presenter mixes user models with a trailing load-more item.
         */
        fun showBlockedUsers(list: List<Any>)
        fun showUnblockConfirm(name: String?)
        fun hideLoading()
        fun showLoading()
        fun finishLoading()
    }


    abstract class Presenter : BasePresenter<View>() {
        abstract fun loadBlockList()
        abstract fun loadMoreBlockList()
        abstract fun selectUser(model: BlockedUserDelegate.Model)
        abstract fun unblockUser()
    }

}
