/*
 * Holds how a premium short id is drawn: the id text, a background for each layout direction
 * (background_rtl for right-to-left) and a start and an end text colour. The Parcel constructor
 * reads the five strings in the order writeToParcel writes them, so a field added to one must go
 * to the same place in the other.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The look of a premium (super) short id. */
class SuperSidModel() : Parcelable {

    @JvmField
    @SerializedName("sid")
    var sid: String? = null

    @JvmField
    @SerializedName("background")
    var background: String? = null

    @JvmField
    @SerializedName("background_rtl")
    var backgroundRtL: String? = null

    @JvmField
    @SerializedName("text_color_start")
    var textColorStart: String? = null

    @JvmField
    @SerializedName("text_color_end")
    var textColorEnd: String? = null

    constructor(parcel: Parcel) : this() {
        sid = parcel.readString()
        background = parcel.readString()
        backgroundRtL = parcel.readString()
        textColorStart = parcel.readString()
        textColorEnd = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sid)
        parcel.writeString(background)
        parcel.writeString(backgroundRtL)
        parcel.writeString(textColorStart)
        parcel.writeString(textColorEnd)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SuperSidModel> {
        override fun createFromParcel(parcel: Parcel) = SuperSidModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SuperSidModel>(size)
    }
}
