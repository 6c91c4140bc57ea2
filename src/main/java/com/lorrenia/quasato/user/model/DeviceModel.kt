package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Reply to a device registration. */
class DeviceModel {
    @JvmField
    @SerializedName("device_id")
    var deviceId: String? = null
}
