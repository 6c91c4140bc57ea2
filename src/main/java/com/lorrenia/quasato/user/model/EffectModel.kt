package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A privilege effect (bubble, barrage, card, highlighted name, noble) and its images. */
class EffectModel() : Parcelable {

    @JvmField
    @SerializedName("privilege_id")
    var privilegeId: String? = null

    @JvmField
    @SerializedName("noble_id")
    var nobleId: String? = null

    @JvmField
    @SerializedName("img")
    var img: String? = null

    @JvmField
    @SerializedName("icon_url")
    var iconUrl: String? = null

    constructor(parcel: Parcel) : this() {
        privilegeId = parcel.readString()
        nobleId = parcel.readString()
        img = parcel.readString()
        iconUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(privilegeId)
        parcel.writeString(nobleId)
        parcel.writeString(img)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EffectModel> {
        override fun createFromParcel(parcel: Parcel) = EffectModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<EffectModel>(size)
    }
}
