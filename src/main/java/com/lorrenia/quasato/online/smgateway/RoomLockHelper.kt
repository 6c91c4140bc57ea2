/*
 * Runs a pre-join check for a room as an RxJava stream. preJoinRoom wraps PreJoinSubscriber in a
 * cold Observable, so each subscription builds a PreJoinRoomRequest and sends it through
 * sendRequest with a PreJoinCallback attached. The callback turns the gateway reply into one
 * onNext followed by onComplete, or turns a failure into onError with a GatewayException. Results
 * are observed on the Android main thread. When GatewayServer has no client, the failure path runs
 * at once with code -1.
 */
package com.lorrenia.quasato.online.smgateway

import com.google.protobuf.GeneratedMessageLite
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.smgateway.proto.GatewayProto.PreJoinRoomRequest
import com.lorrenia.framework.smgateway.proto.GatewayProto.ProtoRequestHeader
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.online.smgateway.bean.response.PreJoinRoomRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import com.lorrenia.quasato.online.smgateway.server.GatewayServer
import com.lorrenia.quasato.online.smgateway.request.GatewayException
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

object RoomLockHelper {

    //进房间前的预校验
    fun preJoinRoom(roomId: Long, password: String?): Observable<PreJoinRoomRes> {
        Logger2.d("RoomLockHelper", "preJoinRoom, roomId:$roomId")
        // Nothing is sent until something subscribes, and each subscriber sends its own request;
        // observeOn moves only delivery to the main thread, while subscribe runs on the
        // subscribing thread unless the caller adds subscribeOn.
        return Observable
            .create(PreJoinSubscriber(roomId, password))
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun sendRequest(
        param: GeneratedMessageLite<*, *>,
        requestCode: Int,
        listener: TypedResponseHandler<*>?
    ) {
        if (AppConfig.isDebugMode()) {
            Logger2.d("SMGateway", "request param: $param")
        }
        val client = GatewayServer.getClient()
        if (client != null) {
            client.send(
                param.toByteArray(),
                requestCode,
                listener
            )
        } else {
            // A missing client is reported through the same callback path, so a pre-join
            // subscriber receives a GatewayException whose message is "code=-1,msg=gateway is
            // null"; with a null listener nothing is reported.
            listener?.onFailure(-1, "gateway is null")
        }
    }

    private class PreJoinSubscriber(private val roomId: Long, private val password: String?) : ObservableOnSubscribe<PreJoinRoomRes> {

        override fun subscribe(emitter: ObservableEmitter<PreJoinRoomRes>) {
            val header =
                    ProtoRequestHeader.newBuilder().setRoomTypeValue(0).build() as ProtoRequestHeader
            val builder = PreJoinRoomRequest.newBuilder()
                .setBase(header)
                .setRoomId(roomId)
                .setUid(UserManager.getCurrentUserId()?.toLongOrNull() ?: 0L)
                .setPassword(password ?: "")

            val param = builder.build() as PreJoinRoomRequest
            val listener = PreJoinCallback(5000, this, emitter)

            RoomLockHelper.sendRequest(param, 33554713, listener)
        }


        private class PreJoinCallback(
            timeout: Long,
            private val subscriber: PreJoinSubscriber,
            private val emitter: ObservableEmitter<PreJoinRoomRes>
        ) : TypedResponseHandler<PreJoinRoomRes>(timeout) {

            override fun onResponse(result: PreJoinRoomRes) {
                // Emission is skipped once the subscriber has disposed, because RxJava 2 would
                // route a late onError to the global error handler.
                if (!emitter.isDisposed) {
                    emitter.onNext(result)
                    emitter.onComplete()
                }
            }

            override fun onFailure(errCode: Int, msg: String) {
                if (!emitter.isDisposed) {
                    emitter.onError(
                        GatewayException(
                            errCode,
                            msg
                        )
                    )
                }
            }
        }
    }
}
