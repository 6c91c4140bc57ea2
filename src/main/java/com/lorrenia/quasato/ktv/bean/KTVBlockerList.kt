package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of a room's block list; callback is the link to the next page, empty on the last one.
 */
class KTVBlockerList {
    @JvmField
    @SerializedName("callback")
    var callback: String? = null

    @JvmField
    @SerializedName("blockers")
    var blockerList: List<KTVBlockerBean> = emptyList()
}
