package com.lorrenia.quasato.online.smgateway.bean.commonmsg

import com.google.gson.annotations.SerializedName

/**
 * The member whom a room's common message is about (made admin, no longer admin, banned): the
 * member's uid and name, as the room's chat shows them.
 */
class CommonBean(
    @SerializedName("uid") @JvmField var uid: String?,
    @SerializedName("nick_name") @JvmField var nickName: String?
)
