package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.bean.LabelBean

/**
 * One block of the party lobby; container_type names what the block holds ("room_list" and the
 * others).
 */
class LobbyBean {
    @JvmField
    @SerializedName("container_type")
    var container_type: String? = null

    @JvmField
    @SerializedName("rooms")
    var rooms: List<RoomBean>? = null

    @JvmField
    @SerializedName("banners")
    var banners: List<BannerBean>? = null

    @JvmField
    @SerializedName("labels")
    var labels: List<LabelBean>? = null

    @JvmField
    @SerializedName("categorys")
    var categorys: List<LobbyTabBean>? = null

    @JvmField
    @SerializedName("friends")
    var friends: List<FriendsPartyBean>? = null
}
