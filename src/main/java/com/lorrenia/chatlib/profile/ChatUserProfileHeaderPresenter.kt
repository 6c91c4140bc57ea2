package com.lorrenia.chatlib.profile

import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The chat profile's header: shows the user, and follows the user (by IM id) from its follow button.
 */
class ChatUserProfileHeaderPresenter : ChatUserProfileHeaderContract.Presenter() {

    override fun getViewClass(): Class<*> = ChatUserProfileHeaderContract.HeaderView::class.java

    override fun bindUser(userBean: ChatUserBean?) {
        userBean?.let { view?.showUser(it) }
    }

    override fun followUser(imId: String) {
        addDisposable(UserManager.follow("chat_user_profile", ChatIdUtils.normalizeEaseUserId(imId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.setFollowing(true) }, { view?.setFollowing(false) }))
    }
}
