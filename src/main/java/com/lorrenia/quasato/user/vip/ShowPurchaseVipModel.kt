package com.lorrenia.quasato.user.vip

import com.google.gson.annotations.SerializedName

/** Whether the VIP purchase dialog should be offered to the user now. */
class ShowPurchaseVipModel {
    @SerializedName("is_show")
    var isShow: Boolean = false
}
