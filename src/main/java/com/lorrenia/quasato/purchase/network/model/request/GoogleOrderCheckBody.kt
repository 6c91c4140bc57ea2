package com.lorrenia.quasato.purchase.network.model.request

import com.google.gson.annotations.SerializedName

/**
 * A store purchase for the server to check: the store's signed purchase data and its signature,
 * and the activity the purchase was made in.
 */
class GoogleOrderCheckBody {
    @SerializedName("purchase_data")
    var purchaseData: String? = null

    @SerializedName("signature")
    var signature: String? = null

    @SerializedName("activity_name")
    var activityName: String? = null

    @SerializedName("activity_tag")
    var activityTag: String? = null
}
