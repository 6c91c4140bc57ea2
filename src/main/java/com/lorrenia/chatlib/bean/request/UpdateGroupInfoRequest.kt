package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Changes a chat group: only the fields that are set are sent (Gson leaves nulls out). */
class UpdateGroupInfoRequest(
        @SerializedName("group_name") val groupName: String?,
        @SerializedName("image_uploaded") val imageUploaded: Boolean?,
        @SerializedName("description") val description: String?
)
