/*
 * Gson model mapping the JSON keys text, img and url to cardDesc, imageUrl and actionUrl.
 */
package com.lorrenia.quasato.playdetail.bean

import com.google.gson.annotations.SerializedName

class VoteCardInfo {
    @JvmField
    @SerializedName("text")
    var cardDesc: String? = null

    @JvmField
    @SerializedName("img")
    var imageUrl: String? = null

    @JvmField
    @SerializedName("url")
    var actionUrl: String? = null
}
