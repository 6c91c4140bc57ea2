package com.lorrenia.ktvlib.helper

import android.app.Activity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.showToast
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.quasato.online.smgateway.bean.response.ApplyChorusRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester

/**
 * Asks, through the room's gateway, to sing along in a queued song's chorus: the lead singer then
 * picks a partner from those who asked. Answers whether the request went out.
 */
object ChorusJoinHelper {
    /** Applies (status 1) to join. */
    private const val APPLY = 1

    @JvmStatic
    fun joinChorus(activity: Activity?, leadUid: String, singPart: Int, songId: String, singingId: Long,
                   state: KtvRoomState?, source: Int, leadName: String?): Boolean =
        requestJoinChorus(activity, leadUid, singPart, songId, singingId, state?.room?.id ?: 0L, source, leadName)

    @JvmStatic
    fun requestJoinChorus(activity: Activity?, leadUid: String, singPart: Int, songId: String, singingId: Long,
                          roomId: Long, source: Int, leadName: String?): Boolean {
        if (activity == null || activity.isFinishing) return false
        val lead = leadUid.toLongOrNull() ?: return false
        SMGatewayRequester.getInstance().applyChorus(lead, singingId, APPLY, object : TypedResponseHandler<ApplyChorusRes>() {
            override fun onResponse(response: ApplyChorusRes) {}

            override fun onFailure(errCode: Int, errMessage: String?) {
                activity.runOnUiThread { showToast(errMessage) }
            }
        })
        val params = HashMap<String, Any?>()
        params["room_id"] = roomId
        params["song_id"] = songId
        params["sing_part"] = singPart
        params["from"] = source
        EventLogger.getInstance().logEvent("party_room", "join_collab", "", params)
        return true
    }
}
