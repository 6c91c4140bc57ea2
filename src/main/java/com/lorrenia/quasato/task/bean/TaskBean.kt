/*
 * Gson model of one task: an integer status, string fields such as key, type, time style and deep
 * link URL, and an optional AwardsBean; the strings start empty but stay nullable, since the JSON
 * may set them to null.
 */
package com.lorrenia.quasato.task.bean

import com.google.gson.annotations.SerializedName

class TaskBean {

    @SerializedName("status")
    var status = 0

    @SerializedName("key")
    var key: String? = ""

    @SerializedName("remaining_time")
    var remainingTime: String? = ""

    @SerializedName("time_style")
    var timeStyle: String? = ""

    @SerializedName("type")
    var type: String? = ""

    @SerializedName("status_des")
    var statusDes: String? = ""

    @SerializedName("value")
    var value: String? = ""

    @SerializedName("deep_link_url")
    var deepLinkUrl: String? = ""

    @SerializedName("awards")
    var awards: AwardsBean? = null
}
