package com.lorrenia.imsdk.entity.content

import android.os.Parcel
import android.os.Parcelable

/**
 * The body of a missive or control. A registered class (see ModelCodec) carries a @ContentType and
 * a constructor taking the bytes that encode() gives.
 */
abstract class ContentEntity : Parcelable {

    abstract fun encode(): ByteArray

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(encode())
    }

    /**
     * Rebuilds a content written by writeToParcel above from its encoded bytes.
     */
    class BytesCreator<T : ContentEntity>(private val make: (ByteArray) -> T) : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = make(source.createByteArray() ?: ByteArray(0))

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> = arrayOfNulls<ContentEntity>(size) as Array<T?>
    }
}
