package com.lorrenia.photoalbum.internal.entity

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.photoalbum.MimeType

/**
 * An image or video of the album: its file, type, size in bytes and duration in milliseconds.
 * Two items of the same file, type, size and duration are the same item. Pages hand it on in an
 * intent (the post's video preview), so it is Parcelable.
 */
data class MediaItem(
    val path: String?,
    val mimeType: String?,
    val size: Long,
    val duration: Long
) : Parcelable {
    fun isGif(): Boolean = mimeType == MimeType.GIF.mimeTypeName

    fun isVideo(): Boolean = MimeType.isVideo(mimeType)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(mimeType)
        dest.writeLong(size)
        dest.writeLong(duration)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(source: Parcel): MediaItem =
            MediaItem(source.readString(), source.readString(), source.readLong(), source.readLong())

        override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)
    }
}
