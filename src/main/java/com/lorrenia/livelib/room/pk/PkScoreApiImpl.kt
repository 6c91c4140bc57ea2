package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.room.sdk.LiveEngine
import com.lorrenia.livelib.room.sdk.LiveRoomListener

/**
 * The inviting host's PK session: the PK's notices and signals through [BasePkController], and
 * the score that the host's own room adds (its gifts and likes) shown at once as a score notice.
 */
class PkScoreApiImpl(listener: PkEventListener, roomSdk: LiveEngine) : BasePkController(listener, roomSdk), PkScoreApi {

    override fun getCurrentPkId(): String = LivePkManager.instance.getPkId()

    /** The PK runs on the host's own stream: the session has no stream room of its own. */
    override fun getSdkRoom(): LiveRoomListener? = null

    override fun onPkMatch(notifyBean: PkNotifyBean) {
        getListener()?.onPkMatch(notifyBean)
    }

    /** The stars that a gift ([pkRoomId]) and likes ([uid]) added, the two hosts' totals, and the gift's receiver. */
    override fun updateScore(pkRoomId: Long, uid: Long, score: Long, totalScore: Long, scoreType: Int) {
        val bean = PkNotifyBean()
        bean.type = 5
        bean.pkId = getCurrentPkId()
        bean.addGiftStar = pkRoomId + uid
        bean.inviteuUserStars = score
        bean.beinviteUserStars = totalScore
        bean.giftReceiverUid = scoreType.toLong()
        getListener()?.onPkScoreUpdate(bean)
    }
}
