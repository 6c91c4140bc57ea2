/*
 * Feeds the room list and its labels to the AllRoomFragment view. Each load first shows a
 * placeholder response that holds only the three built-in labels, flagged true. It then requests
 * the rooms and merges the built-in labels into the server's label list in filterLabels. The
 * result passes through RxCache under one fixed key and reaches the view flagged false. Errors and
 * network failures are shown as toasts.
 */
package com.lorrenia.voicex.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.voicex.bean.AllRoomResponse
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.callback.RoomFeedContract
import com.lorrenia.voicex.fragment.AllRoomFragment
import com.lorrenia.voicex.network.ApiProvider

class RoomListPresenter : RoomFeedContract.RoomFeedPresenter() {

    /**
     * Built-in labels with ids 1 to 3; the third argument is 1 only for the first label.
     */
    private val roomLabels = listOf(RoomLabelBean(1, ResourceUtils.getString(R.string.multi_room_label_related), 1),
            RoomLabelBean(2, ResourceUtils.getString(R.string.multi_room_label_popular), 0),
            RoomLabelBean(3, ResourceUtils.getString(R.string.multi_room_label_new), 0))

    override fun getViewClass(): Class<*> {
        return AllRoomFragment::class.java
    }

    override fun loadRoomFeed(isRefresh: Boolean) {
        // The placeholder is shown before the request starts, so the view has labels even if the
        // request fails.
        view?.onAllRoomLoaded(buildDefaultRoomData(), true)
        //网络请求
        requestRooms(isRefresh)
    }

    /**
     * 获取房间列表
     */
    private fun requestRooms(isReresh: Boolean) {
        val roomListSubscriber = object : ApiSubscriber<BaseResponseBean<AllRoomResponse>>() {
            override fun onData(allRoomResponseBeanBaseResponseBean: BaseResponseBean<AllRoomResponse>) {
                allRoomResponseBeanBaseResponseBean.data?.let {
                    view?.onAllRoomLoaded(it, false)
                }
            }

            override fun showError(code: Int, errorMessage: String?) {
                showToast(ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {

            }
        }
        // filterLabels runs on each network response before the cache transformer sees it.
        addDisposable(ApiProvider.api4.getAllRoom()
                .map(::filterLabels)
                .compose(RxCache.cacheThenNetworkTransformer(CACHE_KEY, object : TypeToken<BaseResponseBean<AllRoomResponse>>() {}.type))
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(roomListSubscriber)
                .disposable)
    }

    /**
     * Adds any built-in label whose id the server left out, inserting each at index 0. Missing
     * labels therefore end up in front in reverse order. For example, server ids [2, 5] become [1,
     * 2, 5] after id 1 and [3, 1, 2, 5] after id 3. A null or empty list is replaced by the
     * built-in list itself. If data is null, nothing changes.
     */
    private fun filterLabels(bean: BaseResponseBean<AllRoomResponse>): BaseResponseBean<AllRoomResponse> {
        val allRoomResponse = bean.data
        val serverLabels = allRoomResponse?.roomLabelList
        if (serverLabels.isNullOrEmpty()) {
            allRoomResponse?.roomLabelList = roomLabels
        } else {
            val labels = mutableListOf<RoomLabelBean>()
            // The isNullOrEmpty check above guarantees serverLabels is non-null on this branch.
            labels.addAll(serverLabels!!)
            roomLabels.forEach { label ->
                if (!serverLabels.any { it.id == label.id }) {
                    labels.add(0, label)
                }
            }
            allRoomResponse?.roomLabelList = labels
        }
        return bean
    }

    private fun buildDefaultRoomData(): AllRoomResponse {
        val response = AllRoomResponse()
        val labels = mutableListOf<RoomLabelBean>()
        // Copies into a new list, so changes to the placeholder's labels leave roomLabels
        // untouched.
        labels.addAll(roomLabels)
        response.roomLabelList = labels
        return response
    }

    companion object {
        /**
         * The key is the same for every user.
         */
        private const val CACHE_KEY = "cache_key_all_room"
    }

}
