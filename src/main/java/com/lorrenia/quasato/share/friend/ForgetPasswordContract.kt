package com.lorrenia.quasato.share.friend

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The share-to-friends page (ShareToFriendsActivity): the view lists the friends to tick and reports
 * the send; the presenter loads the friends, keeps the ticks and sends what the page shares to the
 * ticked ones.
 */
interface ForgetPasswordContract {

    interface ForgetPasswordContractView : MvpView {
        fun showFriends(models: List<Any>, canLoadMore: Boolean)

        fun showError(error: String?)

        fun setButtonText(text: String?)

        fun showProgress()

        fun hideProgress()

        fun showModel(model: Any)

        fun showSuccess(dialogContent: String)

        fun showToast(text: String?)

        fun closeAfterShare()
    }

    abstract class ForgetPasswordContractPresenter : BasePresenter<ForgetPasswordContractView>() {
        abstract fun loadFriends()

        abstract fun loadMore()

        abstract fun share()

        abstract fun checkFriend(id: String?, isGroup: Boolean, checked: Boolean)

        override fun getViewClass(): Class<*> = ForgetPasswordContractView::class.java
    }
}
