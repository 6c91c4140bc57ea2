/*
 * Carries a download entry read by Gson from the JSON keys download_url, version, file_name and
 * is_closed. Each field defaults to null.
 */
package com.lorrenia.quasato.share

import com.google.gson.annotations.SerializedName

data class MissionDownload(
        @SerializedName("download_url")
        val downloadUrl: String? = null,
        @SerializedName("version")
        val version: String? = null,
        @SerializedName("file_name")
        val fileName: String? = null,
        @SerializedName("is_closed")
        val isClosed: Boolean? = null
)
