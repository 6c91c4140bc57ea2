/*
 * Gson model for a response whose "items" field lists BannerBean entries; stays null when absent.
 */
package com.lorrenia.quasato.general.bean

import com.google.gson.annotations.SerializedName

class BannerResponse {

    @SerializedName("items")
    var items: List<BannerBean>? = null
}
