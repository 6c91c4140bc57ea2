/*
 * Rx success consumer used by RoomManager.removeRoom. It never reads the gateway response and
 * always shows the same short removal-success toast, so calling accept or onRemoveSuccess has the
 * same effect.
 */
package com.lorrenia.ktvlib.manager

import com.google.protobuf.GeneratedMessageLite
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse
import io.reactivex.functions.Consumer

internal object RemoveRoomSuccessConsumer : Consumer<SMGatewayResponse<GeneratedMessageLite<*, *>>> {

    override fun accept(response: SMGatewayResponse<GeneratedMessageLite<*,*>>) {
        onRemoveSuccess(response)
    }

    fun onRemoveSuccess(response: SMGatewayResponse<GeneratedMessageLite<*, *>>) {
        showToastResId(R.string.party_remove_room_success)
    }
}
