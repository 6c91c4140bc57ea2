/*
 * Gson model pairing a greeting text with its user, plus a selection flag that starts true.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

class GreetingItem {

    @SerializedName("greeting")
    var greeting: String? = null
    @SerializedName("user")
    var user: UserModel? = null
    var isSelected = true
}
