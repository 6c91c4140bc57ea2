package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of a ranking; callback is the link to the next page, empty on the last one.
 */
class PartyRankingList {
    @JvmField
    @SerializedName("user_list")
    var userList: List<RankUserBean> = emptyList()

    @JvmField
    @SerializedName("score_type")
    var scoreType: Int = 0

    @JvmField
    @SerializedName("description")
    var description: String? = null

    /** The ranking's rules, with the server's literal backslash-n line breaks. */
    @JvmField
    @SerializedName("tips")
    var tips: String? = null

    @JvmField
    @SerializedName("callback")
    var callback: String? = null

    /** One ranked user and the score that places them. */
    class RankUserBean {
        @JvmField
        @SerializedName("user_info")
        var userInfo: PartyRankingUserModel = PartyRankingUserModel()

        @JvmField
        @SerializedName("score")
        var score: Long = 0
    }

    /** The first three users, shown together in one row. */
    class MultiRankUserBean {
        @JvmField
        var datas: List<RankUserBean> = emptyList()
    }

    /** The header row of a ranking: its tip and the rules that its about button shows. */
    class RankAboutBean {
        @JvmField
        var guideStr: String? = null

        @JvmField
        var title: String? = null

        @JvmField
        var content: String? = null

        @JvmField
        var page: String? = null
    }
}
