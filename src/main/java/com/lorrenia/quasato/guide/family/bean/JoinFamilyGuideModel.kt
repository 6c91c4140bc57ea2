package com.lorrenia.quasato.guide.family.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/**
 * The join-family guide that the server offers a user without a family: the texts of the dialog
 * and the families it proposes.
 */
class JoinFamilyGuideModel {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("button")
    var button: String? = null

    @SerializedName("join_tips")
    var joinTips: String? = null

    @SerializedName("family_list")
    var familyList: List<FamilyInfoBean>? = null
}
