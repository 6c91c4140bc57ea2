/*
 * Carries a chat message with its sender, receiver, text, time, and group, image and key details,
 * and lets it pass between Android components as a Parcelable. The secondary constructor reads
 * fields in exactly the order writeToParcel writes them, and CREATOR uses that constructor to
 * rebuild instances.
 */
package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable

data class ChatRequestMessage(
        //发送者
        var sender: ChatUserBean? = null,
        //接收者
        var receiver: ChatUserBean? = null,
        //消息体
        var message: String? = "",
        //时间戳
        var time: Long? = 0,
        var type: String = "chat",
        var groupName: String? = "",
        var groupId: String? = "",
        var image: String? = "",
        var key: String? = ""
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order field by field, because changing the order on one
     * side alone misaligns every later field. time is read back as a nullable Long because
     * writeValue records a null as well as a number.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<ChatUserBean>(ChatUserBean::class.java.classLoader),
            source.readParcelable<ChatUserBean>(ChatUserBean::class.java.classLoader),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Flags 0 writes the nested ChatUserBean with no extra handling, and a null sender or
        // receiver is written as null.
        writeParcelable(sender, 0)
        writeParcelable(receiver, 0)
        writeString(message)
        // writeValue tags the boxed Long, so a null time survives the round trip, which writeLong
        // could not carry.
        writeValue(time)
        writeString(type)
        writeString(groupName)
        writeString(groupId)
        writeString(image)
        writeString(key)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatRequestMessage> = object : Parcelable.Creator<ChatRequestMessage> {
            override fun createFromParcel(source: Parcel): ChatRequestMessage = ChatRequestMessage(source)
            override fun newArray(size: Int): Array<ChatRequestMessage?> = arrayOfNulls(size)
        }
    }
}
