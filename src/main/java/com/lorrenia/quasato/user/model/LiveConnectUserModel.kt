/*
 * Extends BaseUserModel with connection fields that Gson fills and that a Parcel carries. The
 * Parcel constructor lets the base class read its part first, then reads connectType, starlight
 * and rtcVersion in the order writeToParcel writes them after super.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class LiveConnectUserModel : BaseUserModel {
    @SerializedName("connect_type")
    @JvmField
    var connectType: String? = null
    @SerializedName("starlight")
    @JvmField
    var starlight = 0

    @SerializedName("can_connect")
    @JvmField
    var canConnect = false

    /**
     * Stays VER_UNKNOWN (-1) when rtc_ver is absent, because Gson builds the object through the
     * no-arg constructor and keeps this default.
     */
    @SerializedName("rtc_ver")
    @JvmField
    var rtcVersion: Int = VER_UNKNOWN

    /**
     * Not written to the parcel, so a copy restored from a Parcel starts with this set to false.
     */
    @JvmField
    var isSelectedToDelete = false

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        connectType = parcel.readString()
        starlight = parcel.readInt()
        rtcVersion = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(connectType)
        parcel.writeInt(starlight)
        parcel.writeInt(rtcVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveConnectUserModel> {
        override fun createFromParcel(parcel: Parcel): LiveConnectUserModel {
            return LiveConnectUserModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveConnectUserModel?> {
            return arrayOfNulls(size)
        }

        const val VER_0 = 0
        const val VER_1 = 1
        /**
         * 未知的rtc版本
         */
        const val VER_UNKNOWN = -1
    }
}
