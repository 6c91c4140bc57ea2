/*
 * Gson reads the answer's data object into Data, which carries the host's live user model.
 */
package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.quasato.live.model.LiveUserModel

/**
 * A host's live profile.
 */
class LiveAnchorInfoBean : BaseResponse() {
    /**
     * Without SerializedName, Gson uses the field name.
     */
    @JvmField
    var data: Data? = null

    class Data {
        @JvmField
        @SerializedName("anchor_info")
        var anchorInfo: LiveUserModel? = null
    }
}
