package com.lorrenia.quasato.profile.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel

/**
 * A user's ranked recordings: their counts, the list (with the url of the next page), the rank's text, how to
 * share it, and a family suggested to the user.
 */
class UserRankRspBean {
    @SerializedName("rank_records")
    var rankRecords: UserRankRecordsBean? = null

    @SerializedName("recordings")
    var recordings: List<Recordings>? = null

    @SerializedName("callback")
    var callback: String? = null

    @SerializedName("rank_desc")
    var rankDesc: String? = null

    @SerializedName("share_info")
    var shareInfo: RankShareInfo? = null

    @SerializedName("recommend_family")
    var recommendFamily: ShareRecommendFamilyModel? = null
}
