package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * After how long a song may be cut, in seconds on the wire; the order is that of the room page's
 * list (4, 3, 2 minutes, then none).
 */
enum class SingCutTime {
    @SerializedName("240")
    MINS4,

    @SerializedName("180")
    MINS3,

    @SerializedName("120")
    MINS2,

    @SerializedName("0")
    NONE
}
