/*
 * Attachment of type 7 that carries the trim start and end ratios and a file path through a
 * Parcel. The ratios are written with writeValue, so null survives the round trip. The constructor
 * reads the values in the same order they are written: start, end, path.
 */
package com.lorrenia.quasato.lofter.composer.trim

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment

/**
 * 记录trim信息: startRatio 起始比例, endRatio 结束比例, filePath 视频路径
 */
class TrimInfo(val startRatio: Float?, val endRatio: Float?, val filePath: String?) : Attachment() {
    /**
     * readValue returns a boxed value or null; as? Float turns anything other than a Float into
     * null.
     */
    constructor(`in`: Parcel) : this(`in`.readValue(Float::class.java.classLoader) as? Float, `in`.readValue(Float::class.java.classLoader) as? Float, `in`.readString())

    override val type: Int get() = 7

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(startRatio)
        dest.writeValue(endRatio)
        dest.writeString(filePath)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TrimInfo> {

        override fun createFromParcel(parcel: Parcel): TrimInfo = TrimInfo(parcel)

        override fun newArray(size: Int): Array<TrimInfo?> = arrayOfNulls(size)
    }
}
