package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/** The punishment sticker that a PK's host chose: the host, the sticker's props and its icon. */
class LivePkAnchorSticker(
    @SerializedName("uid") @JvmField var uid: Long = 0,
    @SerializedName("props_id") @JvmField var propsId: Long = 0,
    @SerializedName("icon_url") @JvmField var iconUrl: String? = null
)
