package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * Who may cut a song short: everyone (0, as the room broadcasts it), or only the owner, co-owners,
 * admins and contract singers (1).
 */
enum class SingCutLimit {
    @SerializedName("0")
    ALL,

    @SerializedName("1")
    ORDINARY
}
