package com.lorrenia.baserecord.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A picture being edited: the file it was taken or picked from, the file the edit is written to,
 * the stickers on it and the filter, face theme and props it was shot with.
 */
class EditPictureItemInfo(var originPath: String?, var outputPath: String?) : Parcelable {
    var stickerList: ArrayList<StickerModel> = arrayListOf()
    var filterId: Int = 0
    var faceThemeId: Int = 0
    var propsId: Long = 0

    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
        parcel.readTypedList(stickerList, StickerModel.CREATOR)
        filterId = parcel.readInt()
        faceThemeId = parcel.readInt()
        propsId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originPath)
        parcel.writeString(outputPath)
        parcel.writeTypedList(stickerList)
        parcel.writeInt(filterId)
        parcel.writeInt(faceThemeId)
        parcel.writeLong(propsId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EditPictureItemInfo> {
        override fun createFromParcel(parcel: Parcel): EditPictureItemInfo = EditPictureItemInfo(parcel)

        override fun newArray(size: Int): Array<EditPictureItemInfo?> = arrayOfNulls(size)
    }
}
