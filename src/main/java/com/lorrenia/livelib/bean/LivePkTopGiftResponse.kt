package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.quasato.live.model.LiveUserModel

/**
 * A page of a PK's gift ranking: the givers of this page, best first, and how many pages there are.
 */
class LivePkTopGiftResponse : BaseResponse() {
    @SerializedName("top_gift_list")
    var topGiftList: ArrayList<LiveUserModel>? = null

    @SerializedName("page_sum")
    var pageSum: Int = 0
}
