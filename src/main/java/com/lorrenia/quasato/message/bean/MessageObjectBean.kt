package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * An object a message is about (a recording, a gift, a user): its id and its picture.
 */
data class MessageObjectBean(
    @SerializedName("object_id")
    var objectId: String? = null,
    @SerializedName("object_pic")
    var objectPic: String? = null
)
