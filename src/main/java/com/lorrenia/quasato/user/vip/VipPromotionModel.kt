package com.lorrenia.quasato.user.vip

import com.google.gson.annotations.SerializedName

/** A VIP offer shared by another user: its text and image, and where accepting it leads. */
class VipPromotionModel {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("action_url")
    var actionUrl: String? = null

    /** Open [actionUrl] at once instead of showing the dialog. */
    @SerializedName("open_directly")
    var shouldOpenDirectly: Boolean? = null
}
