package com.lorrenia.quasato.video.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.stvideosdk.core.effect.EffectMapper
import java.io.Serializable

/**
 * A video filter or beauty effect of the recorder: its type id, whether only VIP users may use
 * it, whether it is a sub filter of a face theme, its sub filters, and the strength chosen.
 */
class RecordFilterBean @JvmOverloads constructor(
        @SerializedName("filter_type") val filterType: Int,
        @SerializedName("vip_only") val isVipOnly: Boolean = false,
        @SerializedName("for_sub_filter") val isForSubFilter: Boolean = false,
        @SerializedName("sub_filter_list") var subFilterList: ArrayList<RecordFilterBean>? = null,
        @SerializedName("level") var level: Float = 1f
) : Serializable {

    /**
     * Whether the filter's strength can be set: the video SDK's style (3xxxx) and colour (4xxxx)
     * effects take a strength, all but their "none" entries (30001, 40001).
     */
    val isSupportAdjustLevel: Boolean
        get() = EffectMapper.getCategory(filterType).let { it == 3 || it == 4 } && filterType != 30001 && filterType != 40001
}
