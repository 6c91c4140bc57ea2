package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.voicex.bean.RoomLabelBean

/**
 * The editable part of a room, sent to create a room or to change it. A field left null is left
 * out of the body, so a change sends only what it changes.
 */
open class BaseRoomBean(
    @JvmField
    @SerializedName("name")
    var name: String? = null,
    @JvmField
    @SerializedName("announcement")
    var announcement: String? = null,
    @JvmField
    @SerializedName("language_code")
    var languageCode: String? = null,
    @JvmField
    @SerializedName("room_label_id")
    var roomLabelId: Int? = null,
    @JvmField
    @SerializedName("join_rule")
    var joinRule: JoinRule? = null,
    @JvmField
    @SerializedName("sing_rule")
    var singRule: SingRule? = null,
    @JvmField
    @SerializedName("cutsing_limit")
    var cutsingLimit: SingCutLimit? = null,
    @JvmField
    @SerializedName("cutsing_time")
    var cutsingTime: SingCutTime? = null,
    @JvmField
    @SerializedName("room_label")
    var roomLabel: RoomLabelBean? = null,
    /** 0 solo, 1 multi voice. */
    @JvmField
    @SerializedName("room_mode")
    var roomMode: Int? = null
)
