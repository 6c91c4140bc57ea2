/*
 * Gson model holding the boolean from the "register" JSON field.
 */
package com.lorrenia.quasato.user.login.email.model

import com.google.gson.annotations.SerializedName

class EmailStatusResult(
    @SerializedName("register") var register: Boolean) {
}
