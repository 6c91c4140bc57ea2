/*
 * Reads the is_block flag from a response; the flag is non-null.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

data class BlockUserModel(
    @SerializedName("is_block")
    val isBlock: Boolean
)
