/*
 * Adapts the quick gift sender to a live room, where every gift goes to the creator of the live
 * model held by LiveManager and carries the started PK id as its extra ids. After the base check
 * passes, sendGiftCheck adds the gift's starlight and gold to LiveManager's totals and posts room
 * messages through the presenter. Queued gifts are announced as one combined total before the base
 * class sends them. Send results only feed analytics. Calling release drops the room callback and
 * presenter, so later calls fall back or skip messaging.
 */
package com.lorrenia.livelib.room.gift

import android.app.Activity
import com.lorrenia.log.AppLogger
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.effects.RoomSongManager
import com.lorrenia.quasato.online.gift.GiftPlayListener
import com.lorrenia.quasato.online.gift.QuickGiftSender
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel

class LiveGiftSender(activity: Activity, listener: GiftPlayListener?, giftInfoModel: GiftInfoModel, private var roomInfo: LiveRoomCallback?, private var listener2: LiveRoomPresenter?) : QuickGiftSender(activity, listener, giftInfoModel) {

    override fun getPageName(): String {
        return roomInfo?.getPageName() ?: "live"
    }

    override fun getLogPage(): String = "live_entertainment"

    override fun getSourceTag(): String {
        return ""
    }

    override fun getSourceType(): Int {
        return 1
    }

    override fun getRechargeType(): Int {
        return 1
    }

    override fun getExtraIds(): String {
        return LivePkManager.instance.getStartedPkId()
    }

    override fun getSingingId(): Long {
        return 0L
    }

    /**
     * Only runs its side effects when the base check passes; it then returns true, otherwise false
     * with no totals changed.
     */
    override fun sendGiftCheck(giftCount: Int): Boolean {
        if (super.sendGiftCheck(giftCount)) {
            var gift = GiftPlayModel()
            gift.gift = giftInfo
            gift.count = giftCount
            gift.fromUser = UserManager.getCurrentUser()

            gift.gift?.let {
                // Totals scale by count: a gift worth 10 starlight and 5 gold sent 3 times adds 30
                // starlight and 15 gold.
                LiveManager.addStarlight((it.starlight * gift.count).toLong())
                LiveManager.addGold((it.gold * gift.count).toLong())
            }

            listener2?.sendLiveMessage(13)

            // Message 80 is sent only when the current user can be parsed into a UserInfo.
            UserInfo.parseFromUserModel(UserManager.getCurrentUser() as BaseUserModel?)?.let {
                listener2?.sendLiveMessage(80, it)
            }
            return true
        } else {
            return false
        }
    }

    override fun getWorkId(): String {
        return LiveManager.getLiveModel()?.live_id?.toString() ?: ""
    }

    override fun getToUser(): BaseUserModel {
        return UserInfo.parseFromUserInfo(SmGatewayManager.getInstance().getUserInfo(getToUserId()))
    }

    /**
     * The to-user and the sub-user both resolve to the live creator's user ID.
     */
    override fun getToUserId(): Long {
        return StringUtils.toLong(LiveManager.getLiveModel()?.creator?.userID)
    }

    override fun getToSubUserId(): Long {
        return StringUtils.toLong(LiveManager.getLiveModel()?.creator?.userID)
    }

    /**
     * The combined count assumes every pending gift matches the first one's count; 4 pending gifts
     * of count 2 give 8. The base class still sends the queue even when the recipient differs.
     */
    override fun sendPendingGifts() {
        if (pendingGifts.isNotEmpty()) {
            val firstGift = pendingGifts[0]
            val totalCount = pendingGifts.size * firstGift.count
            if (firstGift.toUserId == getToUserId()) {
                listener2?.sendLiveMessage(1005, totalCount, 0, firstGift)
            }
        }
        super.sendPendingGifts()
    }

    /**
     * Does not call the base implementation; it only records the result.
     */
    override fun onSendResult(giftId: Int, count: Int, code: Int, message: String) {
        trackGiftSend(giftId, count, code, message)
    }

    private fun trackGiftSend(giftId: Int, count: Int, code: Int, message: String) {
        // Nothing is logged when no live model is present.
        if (LiveManager.getLiveModel() == null) return

        // Code 10900 gets a fixed label; any other code logs the given message.
        val result = when (code) {
            10900 -> "not_enough_coins"
            else -> message
        }

        val params = mutableMapOf<String, Any?>().apply {
            put("status", if (count > 1) "combo" else "normal")
            put("gift_id", giftId)
            put("code", code)
            put("result", result)
            put("song_id", RoomSongManager.getPlayingSong()?.let { it.id } ?: 0)
            put("follow_state", if (LiveManager.getLiveModel()?.isFollow == true) "followed" else "unfollow")
            put("work_type", 1)
            put("live_id", LiveManager.getLiveModel()?.live_id.toString())
            // The log bypass fills the same map after the standard keys, so it can overwrite them.
            LiveManager.getLogBypass()?.fillMap(this)
        }
        EventLogger.getInstance().log("live_room", "send", "gift", "", params)
        AppLogger.debug("gift", params.toString())
    }

    override fun release() {
        super.release()
        roomInfo = null
        listener2 = null
    }
}
