package com.lorrenia.baserecord.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The cover chosen for a video: the time in the video its frame comes from, in milliseconds, and
 * the cover picture (with its stickers).
 */
class EditVideoCoverModel(val timeMs: Long, val pictureItemInfo: EditPictureItemInfo?) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable(EditPictureItemInfo::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timeMs)
        parcel.writeParcelable(pictureItemInfo, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EditVideoCoverModel> {
        override fun createFromParcel(parcel: Parcel): EditVideoCoverModel = EditVideoCoverModel(parcel)

        override fun newArray(size: Int): Array<EditVideoCoverModel?> = arrayOfNulls(size)
    }
}
