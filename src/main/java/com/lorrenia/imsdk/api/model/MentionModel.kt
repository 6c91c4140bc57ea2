/*
 * Gson shape for a mention: a mention type plus an optional list of user ids.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

class MentionModel(
        @JvmField @SerializedName(value = "type") val type: MentionType,
        @JvmField @SerializedName(value = "user_ids") val ids: List<Long>?
)
