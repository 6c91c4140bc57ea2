package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.room.sdk.LiveEngine
import com.lorrenia.livelib.room.sdk.LiveRoomListener

/**
 * The invited (random PK) host's session: the PK's notices and signals through
 * [BasePkController] for the PK that it was matched to, and the count of PK invitations waiting by
 * their kind (the PK button's badge).
 */
class PkAudienceApiImpl(listener: PkEventListener, roomSdk: LiveEngine) : BasePkController(listener, roomSdk), PkAudienceApi {
    private var selectedPkId = ""
    private val waiting = HashMap<Int, Int>()

    override fun selectPkId(pkId: String) {
        selectedPkId = pkId
    }

    override fun getCurrentPkId(): String = if (selectedPkId.isEmpty()) LivePkManager.instance.getPkId() else selectedPkId

    /** The PK runs on the host's own stream: the session has no stream room of its own. */
    override fun getSdkRoom(): LiveRoomListener? = null

    override fun onPkMatch(notifyBean: PkNotifyBean) {
        getListener()?.onPkMatch(notifyBean)
    }

    /** One more PK invitation of kind [uid] waits. */
    override fun selectUid(uid: Int) {
        waiting[uid] = getSeatIndex(uid) + 1
    }

    /** The PK invitations of kind [uid] that wait. */
    override fun getSeatIndex(uid: Int): Int = waiting[uid] ?: 0

    override fun onPkStop() {
        selectedPkId = ""
        waiting.clear()
    }
}
