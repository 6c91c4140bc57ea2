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
    @JvmField var content: String? = null,
    @JvmField var hashTag: String? = null,
    @JvmField var extra: Bundle? = null
) : Parcelable {
    @JvmField
    var audioUrl: String? = null
    @JvmField
    var typeId: Int = 0
    /** The sharer's (or the recording singer's) avatar and the recording's cover, for in-app shares. */
    @JvmField
    var avatarUrl: String? = null
    @JvmField
    var coverUrl: String? = null
    /** The app's own APK goes with the share (WhatsApp), when it is ready. */
    @JvmField
    var withApk: Boolean = false

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()) {
        hashTag = parcel.readString()
        audioUrl = parcel.readString()
        typeId = parcel.readInt()
        extra = parcel.readBundle(javaClass.classLoader)
        avatarUrl = parcel.readString()
        coverUrl = parcel.readString()
        withApk = parcel.readInt() == 1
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
        parcel.writeString(avatarUrl)
        parcel.writeString(coverUrl)
        parcel.writeInt(if (withApk) 1 else 0)
    }

    /** Nothing to share: no link and no media. */
    fun isEmpty(): Boolean = link.isNullOrEmpty() && imageUrl.isNullOrEmpty() && videoUrl.isNullOrEmpty() && audioUrl.isNullOrEmpty()

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ShareParams> {
        override fun createFromParcel(parcel: Parcel): ShareParams = ShareParams(parcel)
        override fun newArray(size: Int): Array<ShareParams?> = arrayOfNulls(size)
    }
}
