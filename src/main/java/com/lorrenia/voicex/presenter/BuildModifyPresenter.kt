/*
 * Loads the details of one room and pushes them to the view. The room id comes from the launching
 * intent. A successful request goes to showRoomExtra. A server error or a network failure shows a
 * toast, then gives the view a message and a reload label. The subscription is passed to
 * addDisposable, so the presenter's lifetime covers it.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.voicex.RoomInfoListActivity
import com.lorrenia.voicex.callback.RoomExtraContract

class BuildModifyPresenter : RoomExtraContract.RoomExtraPresenter() {
    /**
     * Resolved once, on first use. It is the bean's room id when the bean and its room are both
     * present, otherwise the "roomId" long extra, or 0 when neither exists.
     */
    val roomId: Long by lazy {
        intent2.getParcelableExtra<RoomExtraBean>("ktv_room_extra_bean")?.room?.id
            ?: intent2.getLongExtra("roomId", 0L)
    }

    val roomBean: RoomExtraBean? by lazy {
        intent2.getParcelableExtra<RoomExtraBean>("ktv_room_extra_bean")
    }

    override fun loadRoomExtra(forceRefresh: Boolean) {
        getView()?.onRoomExtraDone()
        val callback = object : ApiSubscriber<RoomExtraBean>() {
            override fun onData(t: RoomExtraBean) {
                getView()?.showRoomExtra(t)
            }

            override fun onFinish() {
                Logger2.debug("BuildModifyPresenterImpl", "onFinish")
            }

            override fun showError(code: Int, errMsg: String?) {
                com.lorrenia.framework.utils.ResourceUtils.getString(R.string.tip_unknown_error)
                    .showToast()
                getView()?.showRoomExtraPair(
                    com.lorrenia.framework.utils.ResourceUtils.getString(R.string.party_feed_api_error),
                    com.lorrenia.framework.utils.ResourceUtils.getString(R.string.party_feed_reload)
                )
            }

            override fun onNetworkError() {
                com.lorrenia.framework.utils.ResourceUtils.getString(R.string.network_error)
                    .showToast()
                getView()?.showRoomExtraPair(
                    com.lorrenia.framework.utils.ResourceUtils.getString(R.string.party_feed_network_error),
                    com.lorrenia.framework.utils.ResourceUtils.getString(R.string.party_feed_reload)
                )
            }
        }
        // The callback's disposable is collected right after subscribing.
        KtvHttpClient.instance.api.getKtvRoom(roomId)
            .compose(RxCache.passThroughTransformer())
            .subscribe(callback)
        addDisposable(callback.disposable)
    }

    /**
     * True only when the intent carried a RoomExtraBean; a successful load does not change this
     * value.
     */
    override fun isRoomExtraLoaded(): Boolean = roomBean != null

    override fun getViewClass(): Class<*> = RoomInfoListActivity::class.java
}
