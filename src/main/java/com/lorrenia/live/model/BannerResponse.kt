/*
 * Gson model holding the banner entries read from an "items" JSON field.
 */
package com.lorrenia.live.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.BannerBean

class BannerResponse {
    @SerializedName("items")
    var items: List<BannerBean>? = null
}
