package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/**
 * A family suggested to the user (after a share or a follow): why, with which icon and text, and
 * the family itself (absent when only the reason is shown).
 */
class ShareRecommendFamilyModel {
    @SerializedName("recommend_reason")
    var recommendReason: String? = null

    @SerializedName("recommend_icon")
    var recommendIcon: String? = null

    @SerializedName("record_desc")
    var recordDesc: String? = null

    @SerializedName("family")
    var family: FamilyInfoBean? = null
}
