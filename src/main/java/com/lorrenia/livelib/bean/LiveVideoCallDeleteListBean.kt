package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The call requests that a host removes.
 */
class LiveVideoCallDeleteListBean(
    @SerializedName("user_ids")
    @JvmField var userIds: List<String>?
)
