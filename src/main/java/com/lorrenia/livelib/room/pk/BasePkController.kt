/*
 * Sends PK signalling messages through CallSignalManager's message sender and handles the
 * end-of-PK notification on top of the base notify dispatch. Each send method gives the server
 * call a nested response handler; these mostly log, while the cancel handler clears
 * LivePkManager's playing flag or shows a network-error toast. Subclasses supply getCurrentPkId
 * and the match handling, and onPkDetach drops both the listener and the engine reference.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.room.sdk.LiveEngine
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.quasato.online.smgateway.bean.response.CommonRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler

/**
 * 通用连麦的控制
 */
abstract class BasePkController(listener: PkEventListener?, private var roomSdk: LiveEngine?) : BasePkNotifyHandler(listener), PkRoomApi {

    /**
     * Null after onPkDetach, so subclasses must check it.
     */
    protected fun getRoomSdk() = roomSdk

    open fun sendStartPk(pkId: String) {
        // Passes both the target pkId and the subclass's current pkId; if no message sender is
        // available, nothing is sent and no handler fires.
        CallSignalManager.getMessageSender()?.sendPkActionStart(pkId, getCurrentPkId(), SendStartPkCallback())
    }

    override fun onPkNotify(notifyBean: PkNotifyBean) {
        // super dispatches types 5, 6, 7 and 9 first; type 4, the normal end, is handled only
        // here.
        super.onPkNotify(notifyBean)
        when (notifyBean.type) {
            4 -> {
                getListener()?.onPkEnd(notifyBean)
            }
        }
    }

    override fun sendPkConfirm(pkId: String) {
        CallSignalManager.getMessageSender()?.sendPkConfirm(pkId, getCurrentPkId(), SendPkConfirmCallback())
    }

    override fun sendRoundEnd(pkId: String, roomId: Long, score: Long) {
        // Round end is sent as a PK action stop.
        CallSignalManager.getMessageSender()?.sendPkActionStop(pkId, roomId, score, SendRoundEndCallback())
    }

    override fun sendPkEndReceive(pkId: String, roomId: Long, score: Long) {
        // End receipt is sent as a punish stop.
        CallSignalManager.getMessageSender()?.sendPkPunishStop(pkId, roomId, score, SendPkEndReceiveCallback())
    }

    override fun sendPkEnd(pkId: String, roomId: Long, score: Long) {
        // Ending the PK is sent as a cancel.
        CallSignalManager.getMessageSender()?.sendPkCancel(pkId, roomId, score, SendPkEndCallback())
    }

    //获取当前正在进行中的pkId
    abstract fun getCurrentPkId(): String

    override fun onPkDetach() {
        super.onPkDetach()
        roomSdk = null
    }

    /**
     * These are nested, not inner, classes, so they hold no controller reference and reach shared
     * state only through LivePkManager.instance.
     */
    class SendStartPkCallback : TypedResponseHandler<CommonRes>() {
        override fun onResponse(result: CommonRes?) {
            // A null result logs the text "null".
            Logger2.log("send_pk_start_response", result?.retCode.toString())
            LivePkManager.instance.logPk(logContent = "sendStartPkMsg:onSuccess")
        }

        override fun onFailure(code: Int, message: String?) {
            Logger2.log("send_pk_start_response_error", code.toString())
            LivePkManager.instance.logPk(logContent = "sendStartPkMsg:onFailed:$code")
        }
    }

    class SendPkConfirmCallback : TypedResponseHandler<CommonRes>() {
        override fun onResponse(result: CommonRes?) {
            Logger2.log("send_pk_confirm_response", result?.retCode.toString())
        }

        override fun onFailure(code: Int, message: String?) {
            Logger2.log("send_pk_confirm_response_error", code.toString())
            LivePkManager.instance.logPk(logContent = "send_pk_confirm_response_error:$code")
        }
    }

    class SendRoundEndCallback : TypedResponseHandler<CommonRes>() {
        override fun onResponse(result: CommonRes?) {
            Logger2.log("send_pk_round_end_response", result?.retCode.toString())
        }

        override fun onFailure(code: Int, message: String?) {
            Logger2.log("send_pk_round_end_response_error", code.toString())
            LivePkManager.instance.logPk(logContent = "send_pk_round_end_response_error:$code")
        }
    }


    class SendPkEndReceiveCallback : TypedResponseHandler<CommonRes>() {
        override fun onResponse(result: CommonRes?) {
            Logger2.log("send_pk_end_receive_response", result?.retCode.toString())
        }

        override fun onFailure(code: Int, message: String?) {
            Logger2.log("send_pk_end_receive_response_error", code.toString())
            LivePkManager.instance.logPk(logContent = "send_pk_end_receive_response_error:$code")
        }
    }

    class SendPkEndCallback : TypedResponseHandler<CommonRes>() {
        override fun onResponse(result: CommonRes?) {
            // Only this handler changes PK state: a successful cancel marks the PK as no longer
            // playing, while a failure leaves the flag set and shows a toast.
            LivePkManager.instance.setPkPlaying(false)
        }

        override fun onFailure(code: Int, message: String?) {
            showToastResId(R.string.party_feed_network_error)
        }
    }


}
