/*
 * Holds a family's display data, filled by Gson from the JSON keys on each field and passed
 * between Android components as a Parcelable. writeToParcel writes the five strings, then the
 * title and role parcelables, then coverUrl. The Parcel constructor, which CREATOR calls, reads
 * them back in that same sequence. isEmpty looks only at the visual fields.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Family(
        @SerializedName("slogan") var slogan: String?,
        @SerializedName("icon") var icon: String?,
        @SerializedName("android_background") var androidBackground: String?,
        @SerializedName("background") var background: String?,
        @SerializedName("family_id") var familyId: String?,
        @SerializedName("user_title") var userFamilyTitle: FamilyTitle?,
        @SerializedName("user_role") val userFamilyRole: UserFamilyRole?,
        @SerializedName("cover_url") val coverUrl: String?
) : Parcelable {

    /**
     * Each read must match its write in writeToParcel one for one, because Parcel data has no
     * keys. Adding or reordering a field on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(FamilyTitle::class.java.classLoader),
            parcel.readParcelable(UserFamilyRole::class.java.classLoader),
            parcel.readString())

    /**
     * True only when all four fields are null or "", for example slogan "" with the rest null.
     * familyId, title, role and coverUrl are ignored, so a family with just an id still counts as
     * empty.
     */
    fun isEmpty(): Boolean {
        return androidBackground.isNullOrEmpty() && background.isNullOrEmpty() && slogan.isNullOrEmpty() && icon.isNullOrEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(slogan)
        parcel.writeString(icon)
        parcel.writeString(androidBackground)
        parcel.writeString(background)
        parcel.writeString(familyId)
        parcel.writeParcelable(userFamilyTitle, flags)
        parcel.writeParcelable(userFamilyRole, flags)
        parcel.writeString(coverUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Family> {
        override fun createFromParcel(parcel: Parcel): Family {
            return Family(parcel)
        }

        override fun newArray(size: Int): Array<Family?> {
            return arrayOfNulls(size)
        }
    }

}
