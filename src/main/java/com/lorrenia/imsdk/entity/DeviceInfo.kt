package com.lorrenia.imsdk.entity

import com.google.gson.annotations.SerializedName

/**
 * Sent with each connect so the server knows the client's device, app and network.
 */
data class DeviceInfo(
    @SerializedName("sdk") val sdk: String,
    @SerializedName("serial") val serial: String,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("package_name") val packageName: String,
    @SerializedName("system_locale") val systemLocale: String,
    @SerializedName("locale") val locale: String,
    @SerializedName("network") val network: String
)
