package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A privilege effect (bubble, barrage, card, highlighted name, noble), its images and what its unpacked files give. */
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

    /** The text colour from the effect's unpacked config (bubbles, barrages, highlighted names). */
    @JvmField
    var color: String? = null

    /** The local path of a card's background video, once unpacked. */
    @JvmField
    var videoBackground: String? = null

    /** A highlighted name's second colour, from its config. */
    @JvmField
    var highlightColor: String? = null

    constructor(parcel: Parcel) : this() {
        privilegeId = parcel.readString()
        nobleId = parcel.readString()
        img = parcel.readString()
        iconUrl = parcel.readString()
        color = parcel.readString()
        videoBackground = parcel.readString()
        highlightColor = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(privilegeId)
        parcel.writeString(nobleId)
        parcel.writeString(img)
        parcel.writeString(iconUrl)
        parcel.writeString(color)
        parcel.writeString(videoBackground)
        parcel.writeString(highlightColor)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EffectModel> {
        override fun createFromParcel(parcel: Parcel) = EffectModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<EffectModel>(size)
    }
}
