package com.lorrenia.quasato.share.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * What a share sends: the title, the link, the picture, video or audio to attach, the text and a
 * hashtag; extra carries the page's own keys (the recording id, say), typeId the chosen channel.
 */
class ShareParams @JvmOverloads constructor(
    @JvmField var title: String? = null,
    @JvmField var link: String? = null,
    @JvmField var imageUrl: String? = null,
    @JvmField var videoUrl: String? = null,
    @JvmField var content: String? = null
) : Parcelable {
    @JvmField
    var hashTag: String? = null
    @JvmField
    var audioUrl: String? = null
    @JvmField
    var typeId: Int = 0
    @JvmField
    var extra: Bundle? = null

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()) {
        hashTag = parcel.readString()
        audioUrl = parcel.readString()
        typeId = parcel.readInt()
        extra = parcel.readBundle(javaClass.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(link)
        parcel.writeString(imageUrl)
        parcel.writeString(videoUrl)
        parcel.writeString(content)
        parcel.writeString(hashTag)
        parcel.writeString(audioUrl)
        parcel.writeInt(typeId)
        parcel.writeBundle(extra)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ShareParams> {
        override fun createFromParcel(parcel: Parcel): ShareParams = ShareParams(parcel)
        override fun newArray(size: Int): Array<ShareParams?> = arrayOfNulls(size)
    }
}
