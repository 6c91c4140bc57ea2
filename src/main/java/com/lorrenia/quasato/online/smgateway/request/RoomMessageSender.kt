/*
 * Sends live-room traffic through the gateway and reports room type 1. Most public methods reduce
 * to one of two shared calls: sendCommonMessage with a numeric kind, a text payload, a number and
 * the current user name, or sendCommonMethod with a method name and a map of string fields.
 * Joining a room and requesting PK status instead build protobuf requests and pass them to
 * sendRequest with their own request codes. joinLiveRoom returns a cold Observable whose callback
 * stores the returned token through setKtvToken. requestPkStatus later reads ktvToken, so a status
 * request sent before a successful join carries whatever token was held earlier.
 */
package com.lorrenia.quasato.online.smgateway.request

import com.lorrenia.config.AppConfig
import com.lorrenia.framework.smgateway.proto.GatewayProto.JoinRoomRequest
import com.lorrenia.framework.smgateway.proto.GatewayProto.PkStatusRequest
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.quasato.general.bean.UserHorseBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonMessage
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 房间消息发送
 */
class RoomMessageSender : BaseRoomRequest() {

    override fun getRoomType(): Int = 1


    /**
     * 加入直播间
     */
    fun joinLiveRoom(
        roomId: Long,
        password: String?,
        nickName: String?,
        originRoomId: Long?
    ): Observable<JoinRoomRes> {
        Logger2.d("SMGateway", "joinLiveRoom")
        // Each subscription sends a fresh join request, and its result arrives on the Android main
        // thread.
        return Observable
            .create(JoinRoomSubscriber(this, roomId, password, nickName, originRoomId))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * sendStart and sendStop differ only in kind, 3 versus 4, and both send the user name as text
     * and as sender.
     */
    fun sendStart(sendListener: TypedResponseHandler<*>) {
        sendCommonMessage(
            3,
            UserManager.getCurrentUserName(),
            0,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    fun sendStop(sendListener: TypedResponseHandler<*>) {
        sendCommonMessage(
            4,
            UserManager.getCurrentUserName(),
            0,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    /**
     * The status number is sent as decimal text under kind 2; for example, status 2 becomes "2".
     */
    fun sendStatus(sendListener: TypedResponseHandler<*>, status: Int) {
        sendCommonMessage(
            2,
            status.toString(),
            0,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    /**
     * upDriveTime travels in the numeric slot, which the other kinds fill with 0.
     */
    fun sendMessage(
        sendListener: TypedResponseHandler<*>,
        msg: String,
        upDriveTime: Long
    ) {
        sendCommonMessage(
            11,
            msg,
            upDriveTime,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    /**
     * 退出直播间用socket通道
     */
    fun sendLiveExit(liveExitInfo: String, sendListener: TypedResponseHandler<*>) {
        sendCommonMessage(
            1,
            liveExitInfo,
            0,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    /**
     * 发送点对点消息
     */
    fun sendToUser(toUserId: String, message: String, sendListener: TypedResponseHandler<*>?) {
        // The target user id is parsed to a Long and carried in the numeric slot, with the message
        // as the text payload.
        sendCommonMessage(
            6,
            message,
            StringUtils.toLong(toUserId),
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    /**
     * send horse data
     */
    fun sendHorseData(data: UserHorseBean.UserHorseData?, sendListener: TypedResponseHandler<*>) {
        // A null payload returns without sending anything, so the listener is never called back.
        data ?: return
        // The caller's object is changed here: nick and portrait are overwritten before it is
        // serialized to JSON as the kind 8 payload.
        data.nick = UserManager.getCurrentUserName()
        // This needs a signed-in user whose id parses as a Long.
        data.portrait = UserInfo.getUserProfileByUID(UserManager.getCurrentUserId()!!.toLong())
        sendCommonMessage(
            8,
            JsonUtils.toJson(data),
            0,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    /** A follow of the host, which the room's members see as a follow notice (kind 3). */
    fun sendFollowMessage(sendListener: TypedResponseHandler<*>) {
        sendCommonMessage(3, UserManager.getCurrentUserName(), 0, UserManager.getCurrentUserName(), sendListener)
    }

    /** A share of the live, which the room's members see as a share notice (kind 4). */
    fun sendShareMessage(sendListener: TypedResponseHandler<*>) {
        sendCommonMessage(4, UserManager.getCurrentUserName(), 0, UserManager.getCurrentUserName(), sendListener)
    }

    fun sendTargetUid(msg: Long, sendListener: TypedResponseHandler<*>) {
        // The target uid travels in the numeric slot, with an empty text payload.
        sendCommonMessage(7, "", msg, UserManager.getCurrentUserName(), sendListener)
    }

    fun sendCommonMessage(message: CommonMessage?, sendListener: TypedResponseHandler<*>?) {
        // As with sendHorseData, a null message returns without any listener callback; otherwise
        // the message is sent as JSON under kind 9.
        message ?: return
        sendCommonMessage(
            9,
            JsonUtils.toJson(message),
            0,
            UserManager.getCurrentUserName(),
            sendListener
        )
    }

    fun sendPkApply(
        fromRoomId: Long,
        fromUid: Long,
        toRoomId: Long,
        toUid: Long,
        pkType: Int,
        sendListener: TypedResponseHandler<*>
    ) {
        // Every value is sent as a string, so numeric ids and pkType are converted with string
        // templates; for example, roomId 1001 becomes "1001".
        val fields = HashMap<String, String>()
        fields["fromRoomId"] = "$fromRoomId"
        fields["fromUid"] = "$fromUid"
        fields["toRoomId"] = "$toRoomId"
        fields["toUid"] = "$toUid"
        fields["pkType"] = "$pkType"
        sendCommonMethod("live_pk_apply", fields, sendListener)
    }

    fun sendPkAccept(pkId: String, sendListener: TypedResponseHandler<*>) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        sendCommonMethod("live_pk_accept", fields, sendListener)
    }

    fun sendPkConfirm(
        pkId: String,
        pointType: String,
        sendListener: TypedResponseHandler<*>
    ) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        // The pointType argument goes out under the key "point", not "pointType".
        fields["point"] = pointType
        sendCommonMethod("live_pk_confirm", fields, sendListener)
    }

    fun sendPkActionStart(
        pkId: String,
        pointType: String,
        sendListener: TypedResponseHandler<*>
    ) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        fields["point"] = pointType
        sendCommonMethod("live_pk_action_start", fields, sendListener)
    }

    fun sendPkStatus(roomId: Long, sendListener: TypedResponseHandler<*>) {
        // This delegates to requestPkStatus, which uses a dedicated protobuf request rather than
        // sendCommonMethod.
        requestPkStatus(roomId, sendListener)
    }

    fun sendPkActionStop(
        pkId: String,
        roomId: Long,
        uid: Long,
        sendListener: TypedResponseHandler<*>
    ) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        fields["roomId"] = "$roomId"
        fields["uid"] = "$uid"
        sendCommonMethod("live_pk_action_stop", fields, sendListener)
    }

    fun sendPkPunishStop(
        pkId: String,
        roomId: Long,
        uid: Long,
        sendListener: TypedResponseHandler<*>
    ) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        fields["roomId"] = "$roomId"
        fields["uid"] = "$uid"
        sendCommonMethod("live_pk_punish_stop", fields, sendListener)
    }

    fun sendPkError(
        pkId: String,
        fromRoomId: Long,
        toRoomId: Long,
        errorCode: Int,
        errorSource: String,
        attachInfo: String,
        sendListener: TypedResponseHandler<*>
    ) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        fields["fromRoomId"] = "$fromRoomId"
        fields["toRoomId"] = "$toRoomId"
        fields["errorCode"] = "$errorCode"
        // errorSource is sent under the key "errorPoint".
        fields["errorPoint"] = errorSource
        fields["attachInfo"] = attachInfo
        sendCommonMethod("live_pk_error", fields, sendListener)
    }

    protected fun requestPkStatus(roomId: Long?, sendListener: TypedResponseHandler<*>) {
        // ktvToken is whatever value is held at call time, and JoinRoomCallback replaces it on
        // each successful join.
        val requestBuilder = PkStatusRequest.newBuilder().setBase(baseBuilder()).setKtvToken(ktvToken)
        // roomId must be non-null here; the public sendPkStatus passes only a non-null Long.
        val param = requestBuilder.setRoomId(roomId!!).build() as PkStatusRequest
        // The logged map mirrors the request fields, with roomType read back from the built header
        // rather than from getRoomType.
        val fields = HashMap<String, Any>(3)
        fields["roomType"] = param.base.roomType
        fields["ktvToken"] = ktvToken
        fields["roomId"] = roomId
        logRequest("pkStatusMethodRequest", fields)
        sendRequest(param, 33554710, sendListener)
    }

    fun sendSetSei(caller: String, seiInfo: String, sendListener: TypedResponseHandler<*>) {
        val fields = HashMap<String, String>()
        fields["caller"] = caller
        fields["sei_info"] = seiInfo
        sendCommonMethod("live_set_sei", fields, sendListener)
    }

    fun sendPkCancel(
        pkId: String,
        roomId: Long,
        uid: Long,
        sendListener: TypedResponseHandler<*>
    ) {
        val fields = HashMap<String, String>()
        fields["pkId"] = pkId
        fields["roomId"] = "$roomId"
        fields["uid"] = "$uid"
        sendCommonMethod("live_pk_cancel", fields, sendListener)
    }

    /**
     * Holds the join arguments so that each subscription can build its own JoinRoomRequest.
     */
    private class JoinRoomSubscriber(
        private val sender: RoomMessageSender,
        private val roomId: Long,
        private val password: String?,
        private val nickName: String?,
        private val originRoomId: Long?
    ) : ObservableOnSubscribe<JoinRoomRes> {

        override fun subscribe(emitter: ObservableEmitter<JoinRoomRes>) {
            // A null originRoomId is sent as 0, and platform is always "android".
            val builder = JoinRoomRequest.newBuilder().setBase(sender.baseBuilder())
                .setRoomId(roomId)
                .setPassword(sender.safeString(password))
                .setNickName(sender.safeString(nickName))
                .setDeviceInfo(DeviceUtils.getDeviceInfoString())
                .setAppName(AppConfig.appName)
                .setPlatform("android")
                .setOriginRoomId(originRoomId ?: 0L)

            val param = builder.build() as JoinRoomRequest
            val listener = JoinRoomCallback(sender, this, emitter)
            with(sender) {
                // The log lists the room type, the ids and the nick name, but leaves out the
                // password and the device info.
                logRequest("joinRoom", hashMapOf(
                    "roomType" to param.base.roomType,
                    "roomId" to roomId,
                    "originRoomId" to (originRoomId ?: 0L),
                    "nickName" to (nickName ?: "")
                ))
            }
            sender.sendRequest(
                param,
                33554689,
                listener
            )
        }

        /**
         * This callback uses the handler's default constructor, unlike the pre-join callback,
         * which passes a timeout of 5000.
         */
        private class JoinRoomCallback(
            private val sender: RoomMessageSender,
            private val subscriber: JoinRoomSubscriber,
            private val emitter: ObservableEmitter<JoinRoomRes>
        ) : TypedResponseHandler<JoinRoomRes>() {

            override fun onResponse(result: JoinRoomRes) {
                // The token is stored before onNext, so anything reacting to the emitted result
                // already finds the new token; if the subscriber has already disposed, the token
                // is not stored either.
                if (!emitter.isDisposed) {
                    sender.setKtvToken(result.token)
                    emitter.onNext(result)
                    emitter.onComplete()
                }
            }

            override fun onFailure(errCode: Int, msg: String) {
                if (!emitter.isDisposed) {
                    // Failures reach the subscriber as a GatewayException carrying the gateway
                    // code and message, and nothing is emitted after disposal.
                    emitter.onError(GatewayException(errCode, msg))
                }
            }
        }

    }

}//end of class
