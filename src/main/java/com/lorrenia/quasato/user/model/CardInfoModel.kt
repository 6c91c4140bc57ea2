/*
 * Wraps a nullable privilege id that Gson fills from JSON and that travels through a Parcel as a
 * single string.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CardInfoModel : Parcelable {
    @JvmField
    @SerializedName("privilege_id")
    var privilegeId: String? = null

    constructor(parcel: Parcel) {
        privilegeId = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(privilegeId)
    }

    /**
     * Gson and BaseUserModel build empty instances through this no-argument constructor, which
     * leaves privilegeId null.
     */
    constructor() {}

    companion object CREATOR : Parcelable.Creator<CardInfoModel> {
        override fun createFromParcel(parcel: Parcel): CardInfoModel {
            return CardInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<CardInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
