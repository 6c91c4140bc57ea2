package com.lorrenia.ktvlib.helper

import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand

/**
 * Reads a room command's gift challenge.
 */
object GiftChallengeHelper {
    /** Whether [command] carries a gift challenge that is going on (its singer's song starts one). */
    fun isChallengeStart(command: RoomMessageCommand): Boolean {
        val item = command.giftChallengeItem ?: return false
        return item.info != null && item.challengeResult == GiftChallengeItem.RESULT_ONGOING
    }
}
