/*
 * The request body that tells the server whether to show a decoration.
 */
package com.lorrenia.quasato.user.level.reward

import com.google.gson.annotations.SerializedName

data class ActivateDecorationRequestBean(
    @SerializedName("is_show_decoration")
    private val isShowDecoration: Boolean
) {
    fun isShowDecoration(): Boolean {
        return isShowDecoration
    }
}
