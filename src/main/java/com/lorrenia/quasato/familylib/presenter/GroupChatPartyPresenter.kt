/*
 * Loads one group chat party room for roomId and drives GroupChatPartyView through the loading,
 * empty, room, error or network-error states. The request runs on the IO scheduler, results arrive
 * on the main thread, and the subscriber's disposable is registered with the presenter.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.familylib.bean.GroupChatPartyRoomBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GroupChatPartyPresenter : FamilyBaseHelper<GroupChatPartyView>() {

    /**
     * Must be assigned before loading, because it is sent as is.
     */
    var roomId: String = ""

    fun loadGroupChatPartyRoom() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<GroupChatPartyRoomBean>() {
            override fun onData(data: GroupChatPartyRoomBean?) {
                // A null body and empty items both count as empty. Otherwise data is non-null, so
                // the !! below holds.
                if (data?.items.isNullOrEmpty()) {
                    view?.hideLoading()
                    view?.showEmpty()
                } else {
                    view?.hideLoading()
                    view?.showRoom(data!!)
                }
            }

            override fun showError(code: Int, message: String?) {
                view?.hideLoading()
                view?.showError(message)
            }

            override fun onNetworkError() {
                view?.hideLoading()
                view?.showNetworkError()
            }

            override fun onFinish() {
            }
        }
        FamilyApiClient.API.requestGroupChatPartyRoom(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }


}
