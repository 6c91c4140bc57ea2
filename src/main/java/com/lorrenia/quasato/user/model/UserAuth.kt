package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The session credentials that a login or registration returns. */
class UserAuth {
    @JvmField
    @SerializedName("user_id")
    var userID: Long? = null

    @JvmField
    @SerializedName("oauth_token")
    var oauthToken: String? = null

    @JvmField
    @SerializedName("oauth_token_secret")
    var oauthTokenSecret: String? = null
}
