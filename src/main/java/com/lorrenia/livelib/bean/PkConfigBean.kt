package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether the host takes PK invitations.
 */
class PkConfigBean(
    @SerializedName("start")
    @JvmField var start: Boolean
)
