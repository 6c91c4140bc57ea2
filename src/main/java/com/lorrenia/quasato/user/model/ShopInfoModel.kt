package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The user's shop as the profile shows it: the page that the shop entry opens. */
class ShopInfoModel {
    @JvmField
    @SerializedName("shop_url")
    var shopUrl: String? = null
}
