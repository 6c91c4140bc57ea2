/*
 * Gson-stored record of a remembered email account with its avatar, password and logout time,
 * which counts as expired 30 days after logout.
 */
package com.lorrenia.quasato.user.login.email

import com.google.gson.annotations.SerializedName

class EmailOlderUser(
    @SerializedName("user_email") val userEmail: String,
    @SerializedName("user_avatar") val userAvatar: String,
    @SerializedName("user_password") var userPassword: String,
    @SerializedName("user_logout_time") var logoutTime: Long = System.currentTimeMillis()
) {
    /**
     * 30 * 24 * 3600 is 2,592,000 as an Int, and multiplying by 1000L gives 2,592,000,000 ms as a
     * Long.
     */
    val isExpired: Boolean
        get() = System.currentTimeMillis() - logoutTime > 30 * 24 * 3600 * 1000L
}
