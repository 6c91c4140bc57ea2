package com.lorrenia.quasato.online.bean

import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * A red packet's room event ("red_envelope_msg", JSON): type 1 is one user's packet to another
 * (to_uid), type 2 a packet that the room may grab; a room's red packet config fills the same
 * fields for the count-down (seconds until it opens, seconds it stays open).
 */
class RedEnvelopeMsgBean : MessageBaseBean() {
    @JvmField
    var type: Int = 0

    @JvmField
    var red_envelope_id: Long = 0

    /** Who sent the packet. */
    @JvmField
    var user_info: UserInfo? = null

    @JvmField
    var toUid: Long = 0

    @JvmField
    var toUserName: String? = null

    /** The gold in the packet. */
    @JvmField
    var gold: Int = 0

    /** Seconds that the packet stays open to grab. */
    @JvmField
    var display: Int = 0

    /** Seconds until the packet opens. */
    @JvmField
    var delay: Long = 0
}
