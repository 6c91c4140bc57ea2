/*
 * Maps phone_login to a nullable flag that defaults to false when the key is absent.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

data class LoginPanelBean(

        @SerializedName("phone_login")
        val isShowPhoneLogin: Boolean? = false
)
