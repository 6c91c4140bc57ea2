/*
 * Models one room-list response that Gson fills from JSON: the rooms, an optional banner and menu,
 * and a list of deep-link entries. Each is left null when its key is absent.
 */
package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedBannerBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedDeeplinkBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedMenuBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean

/**
 * 房间list用到的bean
 */
class PartyFeedRoomEntity {
    @JvmField
    @SerializedName("room_list")
    var roomList: List<PartyFeedRoomBean>? = null
    @JvmField
    @SerializedName("banner")
    var banner: PartyFeedBannerBean? = null
    @JvmField
    @SerializedName("menu")
    var menu: PartyFeedMenuBean? = null
    @JvmField
    @SerializedName("deep_link_list")
    var deepLinkList: List<PartyFeedDeeplinkBean>? = null
}
