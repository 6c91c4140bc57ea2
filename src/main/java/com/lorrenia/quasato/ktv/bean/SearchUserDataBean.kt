package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * 搜索房间内用户的bean
 */
data class SearchUserDataBean(
        @SerializedName("query")
        val searchKey: String?,
        @SerializedName("callback")
        val nextCallBack:String?,
        @SerializedName("user_list")
        val userList: MutableList<SearchUserBean>
)
