package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The punishment that a PK's winner chooses: the PK, the sticker's props and both sides' rooms and hosts.
 */
class LivePkPunishPropsChooseRequest(
    @SerializedName("pk_id") @JvmField var pkId: String,
    @SerializedName("props_id") @JvmField var propsId: Int,
    @SerializedName("invite_room_id") @JvmField var inviteRoomId: Long,
    @SerializedName("beinvite_room_id") @JvmField var beinviteRoomId: Long,
    @SerializedName("invite_uid") @JvmField var inviteUserId: Long,
    @SerializedName("beinvite_uid") @JvmField var beinviteUserId: Long
)
