package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Where a chat group's new image is uploaded to. */
class GroupAvatarUploadUrlResponseBean {
    @SerializedName("upload_url")
    var uploadUrl: String? = null
}
