package com.quasato.lorrenia.capturefacade.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A capture (a shot video or picture) handed between the capture pages: its file and kind.
 */
class CaptureInfo() : Parcelable {
    var filePath: String? = null
    var type: Int = 0

    constructor(parcel: Parcel) : this() {
        filePath = parcel.readString()
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CaptureInfo> = object : Parcelable.Creator<CaptureInfo> {
            override fun createFromParcel(parcel: Parcel): CaptureInfo = CaptureInfo(parcel)

            override fun newArray(size: Int): Array<CaptureInfo?> = arrayOfNulls(size)
        }
    }
}
