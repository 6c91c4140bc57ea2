package com.lorrenia.baserecord.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A user offered in an @ list and handed back to the composer when picked: row index, user id,
 * stage name, the typed text to highlight in the name (if any) and the avatar url.
 */
class AtUserRecordModel(
        @JvmField var index: Long,
        @JvmField var id: String?,
        @JvmField var stageName: String,
        @JvmField var lightContent: String?,
        @JvmField var url: String?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(index)
        parcel.writeString(id)
        parcel.writeString(stageName)
        parcel.writeString(lightContent)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AtUserRecordModel> {
        override fun createFromParcel(parcel: Parcel): AtUserRecordModel = AtUserRecordModel(parcel)

        override fun newArray(size: Int): Array<AtUserRecordModel?> = arrayOfNulls(size)
    }
}
