/*
 * Holds a room's notice text, read from the "notice" JSON key.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

class PartyRoomAnnouncement {
    @JvmField
    @SerializedName("notice")
    var notice: String? = null
}
