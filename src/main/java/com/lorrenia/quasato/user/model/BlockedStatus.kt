/*
 * Holds is_block; when the key is absent, the default leaves it false.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

class BlockedStatus(
        @JvmField
        @SerializedName("is_block")
        val isBlock: Boolean? = false
)
