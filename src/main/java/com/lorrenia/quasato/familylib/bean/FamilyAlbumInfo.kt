package com.lorrenia.quasato.familylib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A family album as lists show it: its name, description, cover, who may see it and its photo count. */
class FamilyAlbumInfo(
        @SerializedName("id") val albumId: Long?,
        @SerializedName("name") val name: String?,
        @SerializedName("description") val desc: String?,
        @SerializedName("cover") val cover: String?,
        @SerializedName("privacy") val visibility: String?,
        @SerializedName("count") val count: Int?
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readValue(Long::class.java.classLoader) as Long?, parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readValue(Int::class.java.classLoader) as Int?)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(albumId)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeString(cover)
        parcel.writeString(visibility)
        parcel.writeValue(count)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FamilyAlbumInfo> {
        /** The album's privacy: everyone may see it, or its family's members only. */
        const val VISIBLE_TO_EVERYONE = "0"
        const val VISIBLE_TO_MEMBERS = "1"

        override fun createFromParcel(parcel: Parcel) = FamilyAlbumInfo(parcel)

        override fun newArray(size: Int): Array<FamilyAlbumInfo?> = arrayOfNulls(size)
    }
}
