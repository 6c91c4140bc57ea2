/*
 * Maps one JSON item's deeplink and text, where text stays replaceable after parsing.
 */
package com.lorrenia.quasato.familyinterface.bean

import com.google.gson.annotations.SerializedName

data class FamilyExtraBar(
        @SerializedName("deeplink")
        val deeplink: String?,
        @SerializedName("text")
        var text: String?
)
