/*
 * Prepares the incoming Intent and shows a room from it. setIntent finds the room id, records
 * whether IntentChecker accepted the intent, adds a default feed-jump parameter and writes these
 * values back as extras before calling super. The lazy properties later read those extras from
 * intent2. refreshRoom uses the room-id path when isRoomLocked is true and the RoomBean extra
 * otherwise.
 */
package com.lorrenia.ktvlib.presenter

import android.content.Intent
import android.os.Parcelable
import com.quavarex.router.IntentChecker
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.ktvlib.contract.RoomDetailPresenter
import com.lorrenia.ktvlib.parcel.IntParcel
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.functions.Function

class PartyEnterPresenter : RoomDetailPresenter() {
    /**
     * Lazy, so the first value read is cached and later changes to intent2 are not seen.
     */
    private val fromRoute: Boolean by lazy { intent2.getBooleanExtra("party_from_route", false) }
    private val enterRoomId: Long by lazy { intent2.getLongExtra("party_room_enter_id", 0) }

    override fun setIntent(intent: Intent) {
        val fromRoute = IntentChecker.instance.isValid(intent)
        // The id from a parcelled RoomBean wins; the "roomId" string extra is read only when there
        // is no bean or its id is null.
        var roomId = intent.getParcelableExtra<RoomBean>("ktv_room_bean")?.id

        if (roomId == null) {
            roomId = intent.getStringExtra("roomId").toLongOrZero()
        }

        // Only fills in a missing value, so one set by the caller is kept; it is 0 when the intent
        // came from the route and 1 otherwise.
        if (intent.getParcelableExtra<Parcelable>("party_feed_jump_room_params") == null) {
            intent.putExtra("party_feed_jump_room_params", IntParcel().apply {
                value = if (fromRoute) 0 else 1
            })
        }

        intent.putExtra("party_from_route", fromRoute)
        intent.putExtra("party_room_first_enter", true)

        // This is the id that getRoomId returns through enterRoomId.
        intent.putExtra("party_room_enter_id", roomId)

        super.setIntent(intent)
    }

    override fun refreshRoom() {

        // Route launches carry only an id, so the room is fetched; otherwise the parcelled
        // RoomBean is shown as is.
        if (isRoomLocked) {
            // jump from route, we just use a roomId to find a room
            KtvHttpClient.instance
                    .api
                    .getKtvRoom(getRoomId())
                    .map(RoomExtractor)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(object : ApiSubscriber<RoomBean>() {
                        override fun onData(model: RoomBean) {
                            // A room with a null or empty streams list is not shown; the screen
                            // finishes instead.
                            if (model.streams.isNullOrEmpty()) {
                                view?.finish()
                            } else {
                                view?.showRoom(model)
                            }
                        }

                        override fun onFinish() {
                            // Whenever mode is false the view is finished once the request ends,
                            // whatever the result.
                            if (!mode) {
                                view?.finish()
                            }
                        }

                        override fun showError(code: Int, message: String?) {
                            Logger2.d("PartyPresenterImpl", "onApiError: code = $code, message = $message")
                        }

                        override fun onNetworkError() {
                            Logger2.d("PartyPresenterImpl", "onNetError: ")
                        }
                    })
        } else {
            // If the RoomBean extra is absent, nothing is shown.
            intent2.getParcelableExtra<RoomBean>("ktv_room_bean")?.let {
                view?.showRoom(it)
            }
        }
    }

    override val isRoomLocked: Boolean
        get() = fromRoute

    override fun getRoomId(): Long {
        return enterRoomId
    }

    /**
     * Unwraps the room from the response; a null room throws inside map, and RxJava passes that on
     * as a stream error.
     */
    private object RoomExtractor : Function<RoomExtraBean, RoomBean> {
        override fun apply(t: RoomExtraBean) = t.room!!
    }

    companion object
}
