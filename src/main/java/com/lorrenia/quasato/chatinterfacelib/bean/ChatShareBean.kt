package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.user.model.VerifiedInfoModel

/**
 * Something other than a recording shared into a chat (a room, a live, a family, a picture, a
 * page): who shares it, what it is (id, text, cover), the button and link it opens with, and its
 * kind ("ktv", "live", "none" ...). extra carries files and other data for the sending side.
 */
class ChatShareBean(
    var userId: String?,
    var avatar: String?,
    var nickName: String?,
    var isBlueV: Boolean,
    var verifiedInfo: VerifiedInfoModel?,
    var pictureId: String?,
    var toUserId: String?,
    var post_desc: String?,
    var coverUrl: String?,
    var isFriend: Boolean,
    var recordingId: String?,
    var shareUrl: String?,
    var type: String? = "none"
) : Parcelable {

    var extra: Bundle? = null

    /** The receiver is notified even while the app is in the foreground (a room invite). */
    var isShowGlobalNotification: Boolean = false

    /**
     * Reads the fields in the order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readParcelable(VerifiedInfoModel::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
        extra = parcel.readBundle(ChatShareBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(avatar)
        parcel.writeString(nickName)
        parcel.writeInt(if (isBlueV) 1 else 0)
        parcel.writeParcelable(verifiedInfo, flags)
        parcel.writeString(pictureId)
        parcel.writeString(toUserId)
        parcel.writeString(post_desc)
        parcel.writeString(coverUrl)
        parcel.writeInt(if (isFriend) 1 else 0)
        parcel.writeString(recordingId)
        parcel.writeString(shareUrl)
        parcel.writeString(type)
        parcel.writeBundle(extra)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatShareBean> = object : Parcelable.Creator<ChatShareBean> {
            override fun createFromParcel(parcel: Parcel): ChatShareBean = ChatShareBean(parcel)

            override fun newArray(size: Int): Array<ChatShareBean?> = arrayOfNulls(size)
        }
    }
}
