package com.lorrenia.quasato.uploader.version2.cos.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for one upload address per file: the files' types, and what they are for.
 */
class CosGetUploadUrlsRequest(
    @SerializedName("ext_list") val extList: List<String>,
    @SerializedName("business_type") val businessType: String?
)
