package com.lorrenia.quasato.lofter.post.model

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.common.location.LocationInfo

/**
 * A picture post on its way out: its upload task id, the picture file, the post type, the text,
 * where it was made, and the id that the server gave the picture once it is sent.
 */
class PicassoModel(
    val id: Long,
    val picture: String,
    val type: String?,
    val description: String?,
    val location: LocationInfo?
) : Parcelable {
    var imageId: String = ""

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(LocationInfo::class.java.classLoader)
    ) {
        imageId = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(picture)
        parcel.writeString(type)
        parcel.writeString(description)
        parcel.writeParcelable(location, flags)
        parcel.writeString(imageId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PicassoModel> {
        override fun createFromParcel(parcel: Parcel): PicassoModel = PicassoModel(parcel)
        override fun newArray(size: Int): Array<PicassoModel?> = arrayOfNulls(size)
    }
}
