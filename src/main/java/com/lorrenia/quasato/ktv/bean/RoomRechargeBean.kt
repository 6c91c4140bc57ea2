/*
 * Gson model pairing a deep link with an image URL; both nullable.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

class RoomRechargeBean {

    @SerializedName("deep_link")
    var deeplink: String? = null
    @SerializedName("image_url")
    var imgUrl: String? = null
}
