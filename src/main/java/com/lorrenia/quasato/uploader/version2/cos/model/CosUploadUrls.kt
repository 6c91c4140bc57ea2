package com.lorrenia.quasato.uploader.version2.cos.model

import com.google.gson.annotations.SerializedName

/**
 * The upload addresses, in the order of the request's files.
 */
class CosUploadUrls {
    @SerializedName("urls")
    var urls: List<String>? = null
}
