/*
 * Handles PK notifications for a viewer: the base handler processes each one first, then type 8
 * goes to the listener as a rank update and type 4 as round end followed by PK end. Match
 * notifications are logged and reported as a LivePkException. removeMember changes no member list;
 * it requests the PK status for the uid and passes a success to the listener, and it asks for a
 * reset after three failed requests in a row.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.log.AppLogger
import com.lorrenia.quasato.online.smgateway.bean.response.GetPkStatusRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler

/**
 *  观众身份
 */
class LivePkViewersRole(listener: PkEventListener) : BasePkNotifyHandler(listener), PkMemberStore {

    override fun onPkNotify(notifyMsg: PkNotifyBean) {
        // The base handling runs before the type-specific callbacks for every notification.
        super.onPkNotify(notifyMsg)
        when (notifyMsg.type) {
            8 -> {
                getListener()?.onPkRankUpdate(notifyMsg)
            }
            4 -> {
                // The listener always hears round end before PK end for the same message.
                getListener()?.onPkRoundEnd(notifyMsg)
                getListener()?.onPkEnd(notifyMsg)
            }
        }
    }

    override fun onPkMatch(notifyMsg: PkNotifyBean) {
        AppLogger.log("live_pk", "LivePKViewersRole onException: $notifyMsg")
        // Every match notification reaching this role becomes an error built from its errorCode.
        getListener()?.onPkError(LivePkException(notifyMsg.errorCode))
    }

    /**
     * Failed requests in a row, shared by all uids; it is cleared on success or when the retries
     * run out.
     */
    private var retryCount: Int = 0
    private val maxRetryCount = 3
    override fun removeMember(uid: Long) {
        // 主动拉取pk状态
        CallSignalManager.getMessageSender()?.sendPkStatus(uid, object : TypedResponseHandler<GetPkStatusRes>() {
            override fun onResponse(res: GetPkStatusRes?) {
                // pk状态拉取成功
                getListener()?.onPkStatus(res!!)
                retryCount = 0
            }

            override fun onFailure(code: Int, message: String?) {
                // pk状态拉取失败
                retryCount++
                if (retryCount < maxRetryCount) {
                    // With maxRetryCount 3, failures one and two send the request again, and the
                    // third resets the count and calls onPkReset.
                    removeMember(uid)
                } else {
                    retryCount = 0
                    getListener()?.onPkReset()
                }
            }
        })
    }

}
