/*
 * Gson shape of the duet list reply: on top of PageResponse it carries the banner, the feature and
 * two item lists, any of which may be absent and left null.
 */
package com.lorrenia.quasato.activity.duet

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.list.PageResponse

class DuetListResponse : PageResponse<DuetCard>() {
    @JvmField
    @SerializedName("banner")
    var banner: DuetBannerModel? = null
    @JvmField
    @SerializedName("feature")
    var feature: DuetFeature? = null
    @JvmField
    @SerializedName("recommend")
    var recommend: List<DuetItemModel>? = null
    @JvmField
    @SerializedName("digital_star")
    var digitalStar: List<DuetItemModel>? = null
}
