package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * A host's picture filter: a style filter or a beauty set (with the beauty's own sub filters),
 * its name and its strength (0 to 1).
 */
class LiveFilterBean(
    @SerializedName("filter_type") @JvmField var filterType: Int,
    @SerializedName("name") @JvmField var name: String?,
    @SerializedName("level") @JvmField var level: Float
) {
    @SerializedName("sub_filters")
    @JvmField
    var subFilterList: List<LiveFilterBean>? = null
}
