package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * 搜索的用户bean
 */
data class SearchUserBean(
        @SerializedName("user_id")
        val uid:String,
        @SerializedName("stage_name")
        val userName:String,
        @SerializedName("profile_image")
        val profile:String
)
