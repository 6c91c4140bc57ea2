/*
 * Parcelable record of one recorded segment: its file path, start and end times in milliseconds,
 * and filter, face-theme and props ids that default to zero.
 */
package com.lorrenia.recorder.recorderlib.record.model

import android.os.Parcel
import android.os.Parcelable

data class SongRecordSegmentInfo(
        /**segment文件路径*/
        var path: String?,
        var startTimeMs: Long,
        var endTimeMs: Long,
        var filterId: Int = 0,
        var faceThemeId: Int = 0,
        var propsId: Long = 0
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either order
     * without the other scrambles the values.
     */
    constructor(parce: Parcel) : this(
            parce.readString(),
            parce.readLong(),
            parce.readLong(),
            parce.readInt(),
            parce.readInt(),
            parce.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeLong(startTimeMs)
        dest.writeLong(endTimeMs)
        dest.writeInt(filterId)
        dest.writeInt(faceThemeId)
        dest.writeLong(propsId)
    }

    override fun describeContents(): Int = 0


    /**
     * The companion is named CREATOR, which Android looks up to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SongRecordSegmentInfo> {
        override fun newArray(size: Int): Array<SongRecordSegmentInfo?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parce: Parcel): SongRecordSegmentInfo {
            return SongRecordSegmentInfo(parce)
        }
    }
}
