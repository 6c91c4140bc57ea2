/*
 * Runs the gateway pre-join step for a room, with an optional password, and reports the outcome to
 * the view. A non-null response signals success through onRoomManageDone. A gateway error passes
 * its code to onRoomManageResult, or -1 when the exception is null.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.online.smgateway.RoomLockHelper
import com.lorrenia.quasato.online.smgateway.bean.response.PreJoinRoomRes
import com.lorrenia.quasato.online.smgateway.request.GatewayCallback
import com.lorrenia.quasato.online.smgateway.request.GatewayException
import com.lorrenia.voicex.callback.RoomManageContract

class PartyTransitPresenter : RoomManageContract.RoomManagePresenter() {
    private val TAG = "PartyTransitPresenterImpl"
    override fun updateRoomManage(roomId: Long, pwd: String?) {
        Logger2.d(TAG, "preJoinRoom: roomId: $roomId")
        val callback = object : GatewayCallback<PreJoinRoomRes>() {
            override fun onResponse(res: PreJoinRoomRes?) {
                if (res != null) {
                    getView()?.onRoomManageDone()
                }
                // On success the view is told before the base handling runs; on error the base
                // runs first.
                super.onResponse(res)
            }

            override fun onGatewayError(error: GatewayException?) {
                super.onGatewayError(error)
                getView()?.onRoomManageResult(error?.errCode ?: -1)
            }
        }
        RoomLockHelper.preJoinRoom(roomId, pwd).subscribe(callback)
        addDisposable(callback.disposable)
    }
}
