package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Starts a prepared live: its title, cover and where it is.
 */
class LiveStartRequest(
    @SerializedName("live_id")
    @JvmField var liveId: Long,
    @SerializedName("title")
    @JvmField var title: String?,
    @SerializedName("cover_url")
    @JvmField var coverUrl: String?,
    @SerializedName("latitude")
    @JvmField var latitude: Double,
    @SerializedName("longitude")
    @JvmField var longitude: Double,
    @SerializedName("ip_address")
    @JvmField var ipAddress: String?,
    @SerializedName("category_id")
    @JvmField var categoryId: Int
)
