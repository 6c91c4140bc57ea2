/*
 * Holds a composer post's videos as one attachment of type 4, parcelled as a typed list of
 * SoundModel. Each SoundModel writes its fields in a fixed order, and its parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package com.lorrenia.quasato.lofter.composer.video

import android.os.Parcel
import android.os.Parcelable
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.lorrenia.quasato.lofter.composer.base.Attachment

/**
 * The videos of a post in the composer, each with the sound, stickers and lyric that it was made
 * with.
 */
class VideoAttachment() : Attachment() {
    /**
     * As a val, this list is never reassigned; the parcel constructor reads entries into this same
     * list.
     */
    val videoList = mutableListOf<SoundModel>()

    /**
     * CompositeAttachment stores this part under type 4, and adding another part of type 4
     * replaces it.
     */
    override val type: Int
        get() = 4

    constructor(parcel: Parcel) : this() {
        // readTypedList rebuilds each entry with SoundModel's companion, which is its
        // Parcelable.Creator.
        parcel.readTypedList(videoList, SoundModel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(videoList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoAttachment> {
        override fun createFromParcel(parcel: Parcel): VideoAttachment = VideoAttachment(parcel)
        override fun newArray(size: Int): Array<VideoAttachment?> = arrayOfNulls(size)
    }

    /** One video: its file, length (ms), size, where it came from (shoot, album) and cover. */
    class SoundModel(
        val filePath: String?,
        val duration: Long,
        val width: Int,
        val height: Int,
        val source: String?,
        var coverPath: String?
    ) : Parcelable {
        /**
         * These fields are not constructor parameters. They are set after creation and parcelled
         * after the six constructor values.
         */
        var stickers: List<String>? = null
        var propsIds: List<Int>? = null
        var captureDraftId: Long? = null
        var albumFilePath: String? = null
        var bgmName: String? = null
        var bgmSmId: Long? = null
        var bgmUploadId: Long? = null
        var bgmStart: Long? = null
        var bgmEnd: Long? = null
        /**
         * Lyrics show by default, and the flag is parcelled as an int, 1 for true and 0 for false.
         */
        var lyricShow: Boolean = true
        var lyricStartTime: Long? = null
        var lyricLocalPath: String? = null
        var groupInfo: CaptureGroupModel? = null

        /**
         * Fields are read in write order: first the six constructor values, whose arguments
         * evaluate left to right, then the extras. The unchecked cast is for propsIds, which comes
         * back as a plain List.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readLong(), parcel.readInt(), parcel.readInt(),
            parcel.readString(), parcel.readString()) {
            // A null sticker list written by writeStringList comes back as null from
            // createStringArrayList.
            stickers = parcel.createStringArrayList()
            // Fields read and written with readValue/writeValue keep null distinct from a value,
            // so an unset id or bgm/lyric time stays null after a round trip.
            propsIds = parcel.readValue(javaClass.classLoader) as List<Int>?
            captureDraftId = parcel.readValue(javaClass.classLoader) as Long?
            albumFilePath = parcel.readString()
            bgmName = parcel.readString()
            bgmSmId = parcel.readValue(javaClass.classLoader) as Long?
            bgmUploadId = parcel.readValue(javaClass.classLoader) as Long?
            bgmStart = parcel.readValue(javaClass.classLoader) as Long?
            bgmEnd = parcel.readValue(javaClass.classLoader) as Long?
            lyricShow = parcel.readInt() == 1
            lyricStartTime = parcel.readValue(javaClass.classLoader) as Long?
            lyricLocalPath = parcel.readString()
            // groupInfo is the last field and is read with CaptureGroupModel's own class loader.
            groupInfo = parcel.readParcelable(CaptureGroupModel::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(filePath)
            parcel.writeLong(duration)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(source)
            parcel.writeString(coverPath)
            parcel.writeStringList(stickers)
            parcel.writeValue(propsIds)
            parcel.writeValue(captureDraftId)
            parcel.writeString(albumFilePath)
            parcel.writeString(bgmName)
            parcel.writeValue(bgmSmId)
            parcel.writeValue(bgmUploadId)
            parcel.writeValue(bgmStart)
            parcel.writeValue(bgmEnd)
            parcel.writeInt(if (lyricShow) 1 else 0)
            parcel.writeValue(lyricStartTime)
            parcel.writeString(lyricLocalPath)
            parcel.writeParcelable(groupInfo, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SoundModel> {
            override fun createFromParcel(parcel: Parcel): SoundModel = SoundModel(parcel)
            override fun newArray(size: Int): Array<SoundModel?> = arrayOfNulls(size)
        }
    }
}
