package com.lorrenia.live.module.gift.listener

import com.lorrenia.live.model.GiftUserInfo
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * The receivers of the gift panel: the page says who can receive (one user, or the users of a
 * room's seats) and hears which of them are chosen.
 */
interface GiftSendToUserListener {
    /** The one user a gift goes to, or null where there are seats to choose from. */
    fun getSingleReceiver(): BaseUserModel?

    /** The users of the seats, to choose from. */
    fun getReceivers(): List<GiftUserInfo>?

    /** 0 no receiver shown, 1 a single receiver, 2 a list of seats. */
    fun onUserShowModeChanged(mode: Int)

    /** The user ids now chosen. */
    fun onReceiversChanged(uids: List<String>)

    fun showUserDataCard(user: BaseUserModel)
}
