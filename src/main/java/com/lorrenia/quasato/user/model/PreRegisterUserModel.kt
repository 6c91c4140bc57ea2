package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Name, avatar and gender to prefill the onboarding profile with. */
class PreRegisterUserModel {
    @SerializedName("profile_image")
    private var avatar: String? = null

    @SerializedName("stage_name")
    private var stageName: String? = null

    @SerializedName("gender")
    private var gender: Int = 0

    fun getAvatar(): String? = avatar

    fun getStageName(): String? = stageName

    fun getGender(): Int = gender
}
