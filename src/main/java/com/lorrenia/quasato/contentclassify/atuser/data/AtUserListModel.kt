/*
 * Gson model of one user page; the "callback" JSON key maps to nextPageUrl, which both data
 * sources copy into PageResponse.callback.
 */
package com.lorrenia.quasato.contentclassify.atuser.data

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.BaseUserModel

data class AtUserListModel(
        @SerializedName("callback")
        var nextPageUrl: String? = null,

        @SerializedName("users")
        var users: List<BaseUserModel>? = null
)
