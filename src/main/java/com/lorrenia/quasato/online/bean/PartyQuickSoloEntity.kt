/*
 * Gson reads a reply with an error code, an error message and, nested in data, a room id.
 */
package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

class PartyQuickSoloEntity {
    @SerializedName("error_code")
    var errorCode: Int = 0
    @SerializedName("error_msg")
    var errorMsg: String? = ""
    @SerializedName("data")
    var data: SoloEntity? = null

    class SoloEntity {
        @SerializedName("room_id")
        var roomId: Long = 0L
    }
}
