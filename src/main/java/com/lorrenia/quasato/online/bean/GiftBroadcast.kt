package com.lorrenia.quasato.online.bean

/**
 * A big gift announced to every room ("big_gift", JSON): who sent it, and the room (party room id
 * and its index in the list, or the live's host) where a tap on the announcement leads.
 */
class GiftBroadcast {
    @JvmField
    var fromUserName: String? = null

    @JvmField
    var fromRoomId: Long = 0

    @JvmField
    var fromRoomIndex: Int = 0

    /** The host of the live that the gift was sent in, 0 for a party room. */
    @JvmField
    var roomOwner: Long = 0
}
