package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * The editable part of a room, sent to create a room or to change it. A field left null is left
 * out of the body, so a change sends only what it changes.
 */
open class BaseRoomBean(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("announcement")
    var announcement: String? = null,
    @SerializedName("language_code")
    var languageCode: String? = null,
    @SerializedName("room_label_id")
    var roomLabelId: Int? = null
)
