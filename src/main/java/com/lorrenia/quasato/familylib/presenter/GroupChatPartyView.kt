/*
 * Screen contract for GroupChatPartyPresenter: showLoading precedes a request, then hideLoading
 * pairs with exactly one result callback.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.GroupChatPartyRoomBean

interface GroupChatPartyView : MvpView {

    fun showLoading()

    fun hideLoading()

    fun showEmpty()

    fun showNetworkError()

    fun showError(message: String?)

    fun showRoom(room: GroupChatPartyRoomBean)
}
