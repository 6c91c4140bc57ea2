package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * A user's profile as a live room shows it: the user (counts, follow state, decorations) and the
 * user's roles in the room.
 */
class RoomUserProfileBean(
    @SerializedName("user") @JvmField var user: UserModel? = null,
    @SerializedName("roles") @JvmField var roles: MutableList<Int>? = null
)
