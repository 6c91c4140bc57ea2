package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * A recording shared to the in-app feed: its sm id.
 */
class ShareSMModel {
    @SerializedName("sm_id")
    var smId: String? = null
}
