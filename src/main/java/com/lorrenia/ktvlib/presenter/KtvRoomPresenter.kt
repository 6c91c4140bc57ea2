/*
 * Backs the room-creation screen. start() fetches the room labels, which are cached and fall back
 * to an empty response on failure, and the current user's family profile, which later decides
 * canCreateFamilyRoom(). createRoom() posts the new room, shows it and announces it on RxBus after
 * 300 ms. When a cover path is given, it also uploads the file, confirms the upload with the
 * server and publishes the room with its new cover URL. Label, profile and creation requests are
 * held in one CompositeDisposable that stop() clears; the cover upload chain and the delayed
 * announcement are not.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.RoomLabelContract
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent
import com.lorrenia.quasato.ktv.bean.BaseRoomBean
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.framework.network.HttpClient
import com.lorrenia.quasato.ktvinterfacelib.event.KtvCreateSuccessEvent
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.quasato.online.bean.FamilyUserProfileBean
import com.lorrenia.quasato.online.bean.PhotoBean
import com.lorrenia.quasato.online.bean.PhotoSuccessBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicex.bean.RoomLabelResponse
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class KtvRoomPresenter(private val view: RoomLabelContract.Presenter) : RoomLabelContract.View2 {
    private val logTag = javaClass.simpleName
    private val disposables = CompositeDisposable()
    private val httpClient: KtvHttpClient by lazy { KtvHttpClient.instance }
    /**
     * Null until loadFamilyProfile() succeeds; it stays null if no user id is known or the request
     * fails.
     */
    private var familyProfile: FamilyUserProfileBean? = null

    override fun start() {
        loadRoomLabels()
        loadFamilyProfile()
    }

    override fun stop() {
        disposables.clear()
    }

    /**
     * Any missing link in the profile chain yields false, so this returns false until the profile
     * has loaded; otherwise role.isInFamily() and the isFamilyRoomEntryEnabled preference must
     * both hold.
     */
    override fun canCreateFamilyRoom(): Boolean {
        return familyProfile?.familyGroup?.familyInfo?.role?.run {
            this.isInFamily() && AppPreferences.instance.isFamilyRoomEntryEnabled
        } ?: false
    }

    override fun createRoom(bean: BaseRoomBean, filePath: String?) {
        val subscriber = object : ApiSubscriber<RoomExtraBean>() {
            override fun onData(response: RoomExtraBean) {
                // With a null filePath no cover upload follows the response.
                filePath?.run { handleRoomCreated(response, this) }
                // The view is shown a room only when the response carries one.
                response.room?.let { view.showRoom(it) }
                // Announce the created room after a short delay
                Schedulers.io().scheduleDirect(Runnable {
                    RxBus.getInstance().post(KtvCreateSuccessEvent(response.room?.id ?: 0L))
                }, 300L, TimeUnit.MILLISECONDS)
            }

            override fun onFinish() {
                Logger2.debug(logTag, "onFinish")
            }

            // API errors pass their message to the view, while network errors below are only
            // logged.
            override fun showError(errorCode: Int, errorMessage: String?) {
                view.showError(errorMessage)
                Logger2.error(logTag, "onApiError $errorCode, $errorMessage")
            }

            override fun onNetworkError() {
                Logger2.error(logTag, "onNetError")
            }
        }
        httpClient.api.postKtvRoom(bean)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }

    /**
     * Called only from createRoom's onData, with the non-null cover path.
     */
    private fun handleRoomCreated(data: RoomExtraBean, path: String) {
        // Upload the cover, confirm it with the server, then publish the new cover image
        com.lorrenia.framework.network.HttpClient.postFileFromPath(data.cover?.uploadUrl.orEmpty(), path)
            .flatMap(Function<EmptyResponse, Observable<PhotoBean>> {
                // Confirms with the room id (0 if absent), true and the cover id, then replaces
                // the confirmation's result with data.cover, so the subscriber gets the PhotoBean
                // that came with the created room.
                return@Function httpClient.api
                    .postKtvRoomPhotoSuccess(PhotoSuccessBean(data.room?.id ?: 0L, true, data.cover?.id))
                    .compose(RxCache.passThroughTransformer())
                    .flatMap(Function<EmptyResponse, Observable<PhotoBean>> { Observable.just(data.cover) }, true)
            }, true)
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : Consumer<PhotoBean> {
                override fun accept(bean: PhotoBean) {
                    onPhotoUploaded(bean)
                }

                fun onPhotoUploaded(bean: PhotoBean) {
                    // Without a room there is nothing to update and no event is posted.
                    val room = data.room ?: return
                    room.coverImage = bean.cloudUrl
                    RxBus.getInstance().post(RoomInfoChangedEvent(room.id, room, 257))
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    Logger2.error(logTag, t.message)
                }
            })
    }


    private fun loadRoomLabels() {
        view.showLoading()
        val subscriber = object : ApiSubscriber<BaseResponseBean<RoomLabelResponse>>() {
            override fun onData(response: BaseResponseBean<RoomLabelResponse>) {
                // Also receives the bean built by ErrorFallbackMapper, so a failed load reaches
                // onData instead of showError.
                view.showLabels(response.data)
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
            }

            override fun onNetworkError() {
            }
        }
        // Cached under one fixed key shared by every room; onErrorReturn comes after the cache
        // step, so failures from that step are replaced as well.
        KtvHttpClient.instance.api.getRoomLabels()
            .compose(RxCache.passThroughTransformer())
            .compose(RxCache.cacheThenNetworkTransformer("room_label_response", RoomLabelTypeToken().type))
            .onErrorReturn(ErrorFallbackMapper)
            .subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }

    private fun loadFamilyProfile() {
        // With no user id, no profile request is made.
        UserManager.instance.getUserId()?.run {
            val subscriber = object : ApiSubscriber<FamilyUserProfileBean>() {
                override fun onData(response: FamilyUserProfileBean) {
                    familyProfile = response
                }

                override fun onFinish() {
                }

                override fun showError(errorCode: Int, errorMessage: String?) {
                }

                override fun onNetworkError() {
                }
            }
            // The current user id is the only argument of the profile request.
            KtvHttpClient.instance.api.getFamilyUserProfile(this)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
            disposables.add(subscriber.disposable)
        }
    }

    /**
     * Carries the generic BaseResponseBean<RoomLabelResponse> type that is passed to the cache
     * transformer for the stored labels.
     */
    class RoomLabelTypeToken : TypeToken<BaseResponseBean<RoomLabelResponse>>()

    // Falls back to an empty response when loading the labels fails
    private object ErrorFallbackMapper : Function<Throwable, BaseResponseBean<RoomLabelResponse>> {
        /**
         * The Throwable is ignored; every failure yields a freshly constructed bean.
         */
        override fun apply(t: Throwable): BaseResponseBean<RoomLabelResponse> {
            return BaseResponseBean<RoomLabelResponse>()
        }
    }
}
