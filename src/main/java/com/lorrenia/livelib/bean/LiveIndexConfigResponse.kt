package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.live.model.LiveCategory

/**
 * The live hall's settings: whether the user may go live from it (else the message that says
 * why), and its tabs.
 */
class LiveIndexConfigResponse(
    @SerializedName("entrance_info") @JvmField var entranceInfo: EntranceInfo? = null,
    @SerializedName("category_list") @JvmField var categoryList: List<LiveCategory>? = null
) {
    class EntranceInfo(
        @SerializedName("show_entrance") @JvmField var showEntrance: Int = 0,
        @SerializedName("message") @JvmField var message: String? = null
    )
}
