/*
 * Holds one privilege id from the JSON and parcels it as a single string, so the Parcel
 * constructor reads back exactly what writeToParcel wrote, a null included.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BubbleInfoModel(
        @JvmField
        @SerializedName("privilege_id")
        var privilegeId: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(privilegeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<BubbleInfoModel> {
        override fun createFromParcel(parcel: Parcel): BubbleInfoModel {
            return BubbleInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<BubbleInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
