package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.BannerBean

/**
 * The banner block of the party feed.
 */
class PartyFeedBannerBean : BasePartyFeedBean() {
    @JvmField
    @SerializedName("banner_list")
    var bannerList: List<BannerBean>? = null
}
