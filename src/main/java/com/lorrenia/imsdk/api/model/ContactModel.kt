/*
 * Gson shape for a contact: the alternate names let one class read the user fields and the group
 * fields.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

class ContactModel(
        @SerializedName(value = "id", alternate = ["user_id", "group_id"]) val id: Long,
        @SerializedName(value = "title", alternate = ["stage_name", "group_name"]) val title: String?,
        @SerializedName(value = "avatar", alternate = ["profile_image", "image"]) val avatar: String?
)
