/*
 * Loads and edits the settings of one KTV room identified by roomId, and keeps a local
 * RoomExtraBean copy in step with the server's answers. On the first attachView it fetches the
 * room and the room label list together, both served cache-then-network. After that it reloads the
 * album whenever a RoomInfoChangedEvent of type 1 for this room arrives on RxBus. Most setters
 * build a BaseRoomBean holding only the changed field and send it through patchRoom, which merges
 * the returned room into roomExtra, updates the view, posts change events and saves roomExtra
 * under the same cache key the loader reads. Cover upload and room mode changes use their own
 * request chains.
 */
package com.lorrenia.ktvlib.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.HttpClient
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.RoomSettingPresenter
import com.lorrenia.ktvlib.contract.RoomSettingView
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.general.bean.UserCutSingBean
import com.lorrenia.quasato.ktv.bean.BaseRoomBean
import com.lorrenia.quasato.ktv.bean.JoinRule
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.quasato.ktv.bean.RoomModeBean
import com.lorrenia.quasato.ktv.bean.SingCutLimit
import com.lorrenia.quasato.ktv.bean.SingCutTime
import com.lorrenia.quasato.ktv.bean.SingRule
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.quasato.online.bean.PhotoSuccessBean
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.bean.RoomLabelResponse
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import retrofit2.Response

class RoomModifyPresenter : RoomSettingPresenter() {

    /**
     * Guards loadRoomData so that re-attaching a view does not fetch a second time. The RxBus
     * subscription in attachView is still added on every attach.
     */
    private var dataLoaded = false
    private val httpClientDelegate by lazy { KtvHttpClient.instance }
    private val httpClient: KtvHttpClient
        get() = httpClientDelegate

    /**
     * Evaluated once, on first read. It takes the room id inside the parcelable RoomExtraBean
     * extra if there is one, otherwise the "roomId" long extra, and falls back to 0 when neither
     * is set.
     */
    private val roomIdDelegate by lazy {
        intent2.getParcelableExtra<RoomExtraBean>("ktv_room_extra_bean")?.room?.id
            ?: intent2.getLongExtra("roomId", 0L)
    }

    val roomId
        get() = roomIdDelegate

    /**
     * Working copy of the room. loadRoomData replaces it whole, and the patch, album and upload
     * callbacks then change it field by field, so it holds the last server answer.
     */
    var roomExtra = RoomExtraBean()

    override fun attachView(view: RoomSettingView) {
        super.attachView(view)
        if (!dataLoaded) {
            loadRoomData()
            dataLoaded = true
        }
        // Only events of type 1 whose id matches this room trigger an album reload; every other
        // event type or room id is dropped.
        addDisposable(RxBus.instance.toObservable(RoomInfoChangedEvent::class.java)
                .subscribe({ event ->
                    if (event.type == 1 && event.id == roomId) {
                        loadRoomAlbums()
                    }
                }, {
                    Logger2.error(TAG, it.message)
                }))
    }

    override fun setTitle(path: String) {
        // Fetches the upload URL list, then for each photo posts the file at path to its uploadUrl
        // and reports success with that photo's id. The true flags delay errors, so one failed
        // photo does not stop the others. Each finished photo sets the cover to its cloudUrl and
        // posts an event, so with several photos the last one to finish sets the cover.
        httpClient.api.getKtvRoomPhotoUploadUrls(roomId).compose(RxCache.passThroughTransformer())
                .concatMap { photoList ->
                    Observable.fromIterable(photoList.photos)
                }.flatMap({ photo ->
                    HttpClient.postFileFromPath(photo.uploadUrl.orEmpty(), path).compose(RxCache.passThroughTransformer())
                            .flatMap({ Observable.just(photo) }, true)
                }, true).flatMap({ photo ->
                    httpClient.api.postKtvRoomPhotoSuccess(PhotoSuccessBean(roomId, true, photo.id)).compose(RxCache.passThroughTransformer())
                            .flatMap({ Observable.just(photo) }, true)
                }, true).subscribe({
                    roomExtra.room.coverImage = it.cloudUrl
                    RxBus.instance.post(RoomInfoChangedEvent(roomId, roomExtra.room, 257))
                }, {
                    Logger2.error(TAG, it.message)
                })
    }

    override fun setBackground(name: String) {
        // Sends only the room name, with a name-specific failure tip.
        patchRoom(BaseRoomBean(name = name), R.string.party_myroom_modify_name_failed, ModifyType.ROOM_NAME)
    }

    override fun setNotice(announce: String) {
        patchRoom(BaseRoomBean(announcement = announce), R.string.party_myroom_modify_announce_failed, ModifyType.ANNOUNCEMENT)
    }

    override fun setJoinRule(rule: JoinRule) {
        patchRoom(BaseRoomBean(joinRule = rule), R.string.party_myroom_modify_failed, ModifyType.JOIN_RULE)
    }

    override fun setSingRule(rule: SingRule) {
        patchRoom(BaseRoomBean(singRule = rule), R.string.party_myroom_modify_failed, ModifyType.SING_RULE)
    }

    override fun setSingCutLimit(rule: SingCutLimit) {
        patchRoom(BaseRoomBean(cutsingLimit = rule), R.string.party_myroom_modify_failed, ModifyType.CUT_SING_LIMIT)
    }

    override fun setSingCutTime(rule: SingCutTime) {
        patchRoom(BaseRoomBean(cutsingTime = rule), R.string.party_myroom_modify_failed, ModifyType.CUT_SING_TIME)
    }

    /**
     * Sends only languageCode; the MODIFY_LANGUAGE branch in patchRoom copies the returned value
     * back.
     */
    override fun setPassword(languageCode: String) {
        patchRoom(BaseRoomBean(languageCode = languageCode), R.string.party_myroom_modify_failed, ModifyType.MODIFY_LANGUAGE)
    }

    override fun setRoomLabel(roomLabel: RoomLabelBean) {
        // Sends both the label object and its id. patchRoom later copies these request values, not
        // the response's, into roomExtra.
        patchRoom(BaseRoomBean(roomLabel = roomLabel, roomLabelId = roomLabel.id), R.string.party_myroom_modify_failed, ModifyType.MODIFY_ROOM_LABEL)
    }

    private fun loadRoomData() {
        // The cache key "ktv_room_$roomId" is the same one patchRoom writes, so an edited room
        // comes out of the cache on the next load.
        val roomData = httpClient.api.getKtvRoom(roomId)
                .compose(RxCache.passThroughTransformer())
                .compose(RxCache.cacheThenNetworkTransformer("ktv_room_$roomId", object : TypeToken<RoomExtraBean>() {}.type))
        val labelData = httpClient.api.getRoomLabels()
                .compose(RxCache.passThroughTransformer())
                .compose(RxCache.cacheThenNetworkTransformer("room_label_response", object : TypeToken<BaseResponseBean<RoomLabelResponse>>() {}.type))
        val subscriber = object : ApiSubscriber<RoomExtraBean>() {

            override fun onSuccess(model: RoomExtraBean) {
                roomExtra = model
                view?.showExtraInfo(model)
            }

            override fun onFinish() {
                Logger2.info(TAG, "onFinish")
            }

            override fun showError(errorCode: Int, message: String?) {
                Logger2.error(TAG, "onApiError $errorCode, $message")
            }

            override fun onNetworkError() {
                Logger2.error(TAG, "onNetError")
            }
        }
        // zipWith pairs emissions by position. If each transformer emits a cached value and then a
        // fresh one, the first room pairs with the first label response, and onSuccess runs once
        // per pair. When label.data is null, roomLabelList becomes null.
        roomData.zipWith(labelData, BiFunction<RoomExtraBean, BaseResponseBean<RoomLabelResponse>, RoomExtraBean> { data, label ->
            data.roomLabelList = label.data?.roomLabels
            data
        }).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private fun loadRoomAlbums() {
        val subscriber = object : ApiSubscriber<UserAlbum>() {

            override fun onSuccess(model: UserAlbum) {
                // Keeps roomExtra and the view in step, so a later cache save in patchRoom
                // includes the new album.
                roomExtra.room.albums = model.photos
                view?.showAlbum(model.photos)
            }

            override fun onFinish() {
                Logger2.info(TAG, "onFinish")
            }

            override fun showError(errorCode: Int, message: String?) {
                Logger2.error(TAG, "onApiError $errorCode, $message")
            }

            override fun onNetworkError() {
                Logger2.error(TAG, "onNetError")
            }
        }
        httpClient.api.getKtvRoomAlbum(roomId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * room carries only the field being changed. failureTip is used both for the error toast and
     * for the showMicCount call in onFinish, and type picks which post-success branch runs.
     */
    private fun patchRoom(room: BaseRoomBean, failureTip: Int, type: ModifyType) {
        val subscriber = object : ApiSubscriber<BaseResponseBean<RoomExtraBean>>() {
            override fun onSuccess(model: BaseResponseBean<RoomExtraBean>) {
                val data = model.data
                // Changes apply only when the response carries data and errorCode is 0; otherwise
                // the server's errorMsg is shown, falling back to the failureTip string.
                if (data != null && model.errorCode == 0) {
                    // These four fields are copied on every successful patch, whatever the type,
                    // so changing any one field also refreshes name, announcement, join rule and
                    // sing rule from the server.
                    roomExtra.room.name = data.room.name
                    roomExtra.room.announcement = data.room.announcement
                    roomExtra.room.joinRule = data.room.joinRule
                    roomExtra.room.singRule = data.room.singRule
                    if (type == ModifyType.CUT_SING_LIMIT || type == ModifyType.CUT_SING_TIME) {
                        if (roomExtra.room.cutsingLimit != data.room.cutsingLimit) {
                            roomExtra.room.cutsingLimit = data.room.cutsingLimit
                        }
                        if (roomExtra.room.cutsingTime != data.room.cutsingTime) {
                            roomExtra.room.cutsingTime = data.room.cutsingTime
                        }
                        // Example: a limit of ALL becomes 0 and any other limit becomes 1; MINS3
                        // becomes 180 seconds. Both values are broadcast through
                        // SMGatewayRequester, and the empty handlers ignore the broadcast's
                        // result.
                        val cutSingLimit = if (roomExtra.room.cutsingLimit == SingCutLimit.ALL) 0 else 1
                        val cutSingTime = cutSingTimeToSeconds(roomExtra.room.cutsingTime)
                        Logger2.info("onUpdateData", "cutSingTime=$cutSingTime cutSingLimit=$cutSingLimit")
                        SMGatewayRequester.getInstance().broadcastUserCutSingTime(UserCutSingBean(cutSingTime, cutSingLimit), object : TypedResponseHandler<SMGatewayResponse<*>>() {
                            override fun onResponse(response: SMGatewayResponse<*>?) {
                            }

                            override fun onFailure(errorCode: Int, errorMsg: String?) {
                            }

                        })
                        view?.showExtraInfo(roomExtra)
                        RxBus.instance.post(RoomInfoChangedEvent(data.room.id, data.room, 7))
                    } else if (type == ModifyType.MODIFY_LANGUAGE) {
                        roomExtra.room.languageCode = data.room.languageCode
                        view?.showExtraInfo(roomExtra)
                    } else if (type == ModifyType.ANNOUNCEMENT) {
                        // This branch posts an event but does not call showExtraInfo, so the view
                        // is not redrawn from roomExtra here.
                        RoomManager.addRoomTag(data.room.announcement)
                        RxBus.instance.post(RoomInfoChangedEvent(data.room.id, data.room, 9))
                    } else if (type == ModifyType.MODIFY_ROOM_LABEL) {
                        // Uses the label sent in the request. RoomManager gets the response's
                        // label instead, or RoomLabelBean(-1, "") when that is null.
                        roomExtra.room.roomLabel = room.roomLabel
                        roomExtra.room.roomLabelId = room.roomLabelId
                        RoomManager.getRoomData().room?.roomLabel = room.roomLabel
                        RxBus.instance.post(RoomInfoChangedEvent(data.room.id, data.room, 17))
                        RoomManager.setRoomLabel(data.room.roomLabel ?: RoomLabelBean(-1, ""))
                    } else {
                        // JOIN_RULE, SING_RULE and ROOM_NAME all end up here.
                        view?.showExtraInfo(roomExtra)
                        RxBus.instance.post(RoomInfoChangedEvent(data.room.id, data.room, 256))
                    }
                    // ROOM_NAME has already passed through the else branch above; this step only
                    // adds the tag removal.
                    if (type == ModifyType.ROOM_NAME) {
                        RoomManager.removeRoomTag(data.room.name)
                    }
                    // Persists the merged copy under the loader's cache key. Errors from the save
                    // are ignored.
                    CacheStore.getInstance().saveAsync("ktv_room_$roomId", roomExtra).subscribeIgnoringErrors()
                } else {
                    // Uses the server message when there is one, otherwise the string resource
                    // failureTip.
                    showToast(model.errorMsg ?: ResourceUtils.getString(failureTip))
                }
            }

            override fun onFinish() {
                // mode decides the view callback: onModifyType gets the modify type, and otherwise
                // failureTip is passed to showMicCount.
                if (mode) {
                    view?.onModifyType(type)
                } else {
                    view?.showMicCount(failureTip)
                }
            }

            override fun showError(errorCode: Int, message: String?) {
                Logger2.error(TAG, "onApiError $errorCode, $message")
            }

            override fun onNetworkError() {
                Logger2.error(TAG, "onNetError")
            }
        }
        httpClient.api.patchKtvRoom(roomId, room).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
    }

    /**
     * Converts the cut-sing time to seconds: MINS4 gives 240, MINS3 180 and MINS2 120. Any other
     * value, and null, gives 0.
     */
    fun cutSingTimeToSeconds(time: SingCutTime?): Int {
        return when (time) {
            SingCutTime.MINS4 -> {
                4 * 60
            }
            SingCutTime.MINS3 -> {
                3 * 60
            }
            SingCutTime.MINS2 -> {
                2 * 60
            }
            else -> {
                0
            }
        }
    }

    override fun setPlayerLimits(roomMode: Int, failureTip: Int) {
        // No request is sent when a running turntable game blocks the change.
        val isIgnore = !canChangeRoomMode(roomMode)
        if (isIgnore) return
        // Written by onSuccess and read in onFinish. It is true only when the HTTP code is exactly
        // 200, so a 204 counts as a failure. If onSuccess never runs it stays false, and onFinish
        // passes failureTip to showMicCount.
        var success = false
        val subscriber = object : ApiSubscriber<Response<RoomModeBean>>() {
            override fun onSuccess(model: Response<RoomModeBean>) {
                Logger2.info(TAG, "onUpdateRoomMode onSuccess")
                success = model.code() == 200
                if (success) {
                    val data = model.body()
                    if (data != null) {
                        // A 200 response with an empty body still counts as success but leaves
                        // roomMode unchanged.
                        roomExtra.room.roomMode = data.roomMode
                        view?.showExtraInfo(roomExtra)
                    }
                }
            }

            override fun onFinish() {
                Logger2.info(TAG, "onUpdateRoomMode onFinish")
                if (mode && success) {
                    view?.onModifyType(ModifyType.MODIFY_ROOM_MODE)
                } else {
                    view?.showMicCount(failureTip)
                }
            }

            override fun showError(errorCode: Int, message: String?) {
                Logger2.error(TAG, "onUpdateRoomMode onApiError $errorCode, $message")
            }

            override fun onNetworkError() {
                Logger2.error(TAG, "onUpdateRoomMode onNetError")
            }
        }
        httpClient.api.changeRoomMode(roomId, RoomModeBean(roomMode))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    // A running turntable game in this room blocks switching to any mode other than 1
    private fun canChangeRoomMode(roomMode: Int): Boolean {
        if (roomMode == 1) {
            return true
        }
        // With no turntable state, or with a turntable that belongs to another room, the change is
        // allowed.
        val status = RoomManager.getRoomData().turntable
        status?.let {
            if (status.roomId != roomId) {
                return true
            }
            if (status.isPlaying) {
                showToastResId(R.string.multi_turntable_game_is_ongoing)
                return false
            }
        }
        return true
    }

    /**
     * The type chooses the merge branch in patchRoom and is handed to view.onModifyType.
     * MODIFY_ROOM_MODE is used only by setPlayerLimits.
     */
    enum class ModifyType {
        ROOM_NAME, ANNOUNCEMENT, JOIN_RULE, SING_RULE, CUT_SING_LIMIT, CUT_SING_TIME, MODIFY_LANGUAGE, MODIFY_ROOM_LABEL, MODIFY_ROOM_MODE
    }

    companion object {
        /**
         * Tag for every log line this presenter writes.
         */
        private const val TAG = "BuildModifyPresenterImpl"
    }

}
