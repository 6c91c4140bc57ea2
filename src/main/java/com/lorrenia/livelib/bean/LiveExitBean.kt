package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Why a live ended for this room: whether the host was banned, the end's code and its detail,
 * and what the live gained (the host's end notice carries it).
 */
class LiveExitBean @JvmOverloads constructor(
    @SerializedName("banned") @JvmField var banned: Boolean = false,
    @SerializedName("code") @JvmField var code: Int = 0,
    @SerializedName("code_detail") @JvmField var codeDetail: Int = 0,
    @JvmField var finishInfo: LiveFinishInfoModel? = null
)
