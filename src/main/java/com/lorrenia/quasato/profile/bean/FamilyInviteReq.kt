/*
 * Gson request body carrying user_id and text, both mutable strings.
 */
package com.lorrenia.quasato.profile.bean

import com.google.gson.annotations.SerializedName

class FamilyInviteReq(@SerializedName("user_id") var userId: String,
                      @SerializedName("text") var text: String) {

}
