/*
 * Presenter for contacts sync: it pages recommended friends from the API, builds four fixed
 * category entries for the view, and uploads the device's contacts on refresh. Every request
 * passes through RxCache's pass-through transformer before it is subscribed.
 */
package com.lorrenia.quasato.connect.presenter2

import android.graphics.drawable.Drawable
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.common.AppSettings
import com.lorrenia.quasato.connect.RecommendContract
import com.lorrenia.quasato.connect.data.contacts.ContactsReader
import com.lorrenia.quasato.user.adapter.FindFriendAdapter
import com.lorrenia.quasato.user.model.RecommendFriendModel

class ContactsSyncPresenter : RecommendContract.Presenter() {

    /**
     * The page goes straight into the request under the fixed "findfriends" key, and results reach
     * the caller's observer.
     */
    override fun loadRecommendFriends(page: Int, observer: ApiSubscriber<RecommendFriendModel>) {
        mHttpClient.apiService.getFindFriendList("findfriends", page)
            .compose(RxCache.passThroughTransformer())
            .subscribe(observer)
    }


    override fun getViewClass(): Class<*> {
        return RecommendContract.View2::class.java
    }

    /**
     * Builds exactly four entries, ids 0 to 3, pairing titles and icons by index, so both arrays
     * need at least four elements or indexing throws; extra elements are ignored.
     */
    override fun loadIcons(typeTile: Array<String>, typeIcon: Array<Drawable>) {
        val recommendFriendsModels = mutableListOf<FindFriendAdapter.FindFriendModel>()
        (0..3).forEach {
            FindFriendAdapter.FindFriendModel().apply {
                id = it
                title = typeTile[it]
                icon = typeIcon[it]
            }.let { model -> recommendFriendsModels.add(model) }
        }
        // Nothing is shown while no view is attached.
        view?.showRecommendFriends(recommendFriendsModels)
    }

    private val mHttpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().getApi() }
    override fun refresh() {
        val model = StateManager.getInstance()
        // Reads contacts through the activity the StateManager holds as current at call time.
        val phoneContacts = ContactsReader.readContacts(model.getCurrentActivity())
        // 删除无名字和没有电话的联系人
        val models = phoneContacts.contactUserList.filter {
            // A contact named "Ann" with no numbers, or with numbers and a blank name, is removed.
            !it.name.isNullOrBlank() && it.phoneList.isNotEmpty()
        }
        phoneContacts.contactUserList = models
        // With no contact left, no upload is made and the stored upload time stays unchanged.
        if (phoneContacts.contactUserList.size == 0) {
            return
        }
        //调接口上传通讯录
        mHttpClient.apiService.uploadContacts(phoneContacts.toTypedByteArray()).compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<EmptyResponse>() {
                override fun onData(t: EmptyResponse?) {
                    // Only a successful upload updates the stored time.
                    AppSettings.getInstance().setContactsUploadTime(System.currentTimeMillis())
                }

                override fun showError(code: Int, message: String?) {
                }

                override fun onFinish() {
                }

                override fun onNetworkError() {
                }

            })
    }

}
