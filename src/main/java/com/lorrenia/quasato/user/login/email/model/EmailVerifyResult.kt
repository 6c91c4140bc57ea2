/*
 * Gson model holding the boolean from the "verified" JSON field.
 */
package com.lorrenia.quasato.user.login.email.model

import com.google.gson.annotations.SerializedName

class EmailVerifyResult(
    @SerializedName("verified") var verified: Boolean) {
}
