/*
 * Gson-mapped response holding banner, label and ranking lists; each field stays null when its
 * JSON key is absent.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.BannerBean

class AllRoomResponse {
    @SerializedName("banner_list")
    @JvmField
    var bannerList: List<BannerBean>? = null

    @SerializedName("label_list")
    @JvmField
    var roomLabelList: List<RoomLabelBean>? = null

    @SerializedName("ranking_list")
    @JvmField
    var rankingList: List<RankEntranceBean>? = null
}
