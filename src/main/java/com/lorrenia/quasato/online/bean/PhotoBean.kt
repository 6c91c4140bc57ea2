package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A place the server gives for one room photo: its id, and the address the file is uploaded to.
 */
class PhotoBean {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("upload_url")
    var uploadUrl: String? = null

    /** Where the photo is seen once it is uploaded. */
    @SerializedName("url")
    var cloudUrl: String? = null
}
