/*
 * Lets the title guide's text, button label and link travel between Android components as a
 * Parcelable.
 */
package com.lorrenia.quasato.familylib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The guide that asks a family's owner or elder to give titles: its text, button and link. */
class FamilyTitleGuideBean(
        @SerializedName("desc") val guideDesc: String?,
        @SerializedName("button") val guideButton: String?,
        @SerializedName("deeplink") val guideDeepLink: String?
) : Parcelable {

    /**
     * Reads the three strings in the order writeToParcel wrote them; reordering either side swaps
     * the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guideDesc)
        parcel.writeString(guideButton)
        parcel.writeString(guideDeepLink)
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FamilyTitleGuideBean> {
        override fun createFromParcel(parcel: Parcel) = FamilyTitleGuideBean(parcel)
        override fun newArray(size: Int): Array<FamilyTitleGuideBean?> = arrayOfNulls(size)
    }
}
