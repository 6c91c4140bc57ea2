/*
 * Lets the bean travel in an Intent or Bundle. writeToParcel writes the ten fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The no-argument constructor leaves the fields null or false, except recordingType, which starts
 * at 1.
 */
package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.user.model.VerifiedInfoModel

/**
 * A recording shared into a chat: its singer, cover, song, text and id. recordingType is 2 for a
 * collab invite and 1 for any other recording.
 */
class ChatRecordingBean() : Parcelable {
    var userId: String? = null
    var avatar: String? = null
    var stageName: String? = null
    var isVerified: Boolean = false
    var verifiedInfoModel: VerifiedInfoModel? = null
    var coverUrl: String? = null
    var songName: String? = null
    var shareDesc: String? = null
    var recordingId: String? = null
    var recordingType: Int = 1

    /**
     * Reads the fields in the order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readString()
        avatar = parcel.readString()
        stageName = parcel.readString()
        isVerified = parcel.readInt() != 0
        // Passes VerifiedInfoModel's class loader so the nested Parcelable can be rebuilt. A model
        // written as null reads back as null.
        verifiedInfoModel = parcel.readParcelable(VerifiedInfoModel::class.java.classLoader)
        coverUrl = parcel.readString()
        songName = parcel.readString()
        shareDesc = parcel.readString()
        recordingId = parcel.readString()
        recordingType = parcel.readInt()
    }

    /**
     * Any field you add must be written here and read at the same position in the Parcel
     * constructor. A mismatch shifts every later read onto the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(avatar)
        parcel.writeString(stageName)
        // The flag goes out as the int 1 or 0. The reader treats any non-zero value as true.
        parcel.writeInt(if (isVerified) 1 else 0)
        parcel.writeParcelable(verifiedInfoModel, flags)
        parcel.writeString(coverUrl)
        parcel.writeString(songName)
        parcel.writeString(shareDesc)
        parcel.writeString(recordingId)
        parcel.writeInt(recordingType)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatRecordingBean> = object : Parcelable.Creator<ChatRecordingBean> {
            override fun createFromParcel(parcel: Parcel): ChatRecordingBean = ChatRecordingBean(parcel)

            override fun newArray(size: Int): Array<ChatRecordingBean?> = arrayOfNulls(size)
        }
    }
}
