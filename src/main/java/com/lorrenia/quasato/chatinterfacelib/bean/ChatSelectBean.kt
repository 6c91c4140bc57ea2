/*
 * Models a selected chat message whose fields map to JSON keys through Gson's SerializedName, and
 * which can also travel as a Parcelable. The companion object serves both as the Parcelable
 * CREATOR and as the holder of the single, group and KTV chat type constants. The parcel
 * constructor reads fields in the order writeToParcel writes them, with needUpload last.
 */
package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ChatSelectBean() : Parcelable {

    companion object CREATOR : Parcelable.Creator<ChatSelectBean> {
        /**
         * 单聊消息
         */
        const val CHAT_TYPE_SINGLE = 0

        /**
         *群聊消息
         */
        const val CHAT_TYPE_GROUP = 1

        /**
         * Ktv消息
         */
        const val CHAT_TYPE_KTV = 2

        override fun createFromParcel(parcel: Parcel): ChatSelectBean = ChatSelectBean(parcel)

        override fun newArray(size: Int): Array<ChatSelectBean?> = arrayOfNulls(size)
    }

    /**
     * needUpload has no SerializedName, so Gson uses the property name as the key. It is parcelled
     * as a single byte after all other fields.
     */
    var needUpload = false

    // sender uid
    @SerializedName("sender")
    var sender: String? = null


    @SerializedName("target_id")
    var targetId: String? = null


    @SerializedName("msg_type")
    var msgType: Int? = null


    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("msg_url")
    var msgUrl: String? = null


    @SerializedName("msg_time")
    var msgTime: Int? = null

    @SerializedName("chat_type")
    var chatType: Int? = null

    /**
     * The primary constructor runs first, so every field starts at its default before it is
     * overwritten from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        sender = parcel.readString()
        targetId = parcel.readString()
        // The safe cast keeps a null written by writeValue as null and turns a value of any other
        // type into null instead of throwing.
        msgType = parcel.readValue(Int::class.java.classLoader) as? Int
        msg = parcel.readString()
        msgUrl = parcel.readString()
        msgTime = parcel.readValue(Int::class.java.classLoader) as? Int
        chatType = parcel.readValue(Int::class.java.classLoader) as? Int
        // Any nonzero byte means true, and writeToParcel writes 1 for true or 0 for false.
        needUpload = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sender)
        parcel.writeString(targetId)
        parcel.writeValue(msgType)
        parcel.writeString(msg)
        parcel.writeString(msgUrl)
        parcel.writeValue(msgTime)
        parcel.writeValue(chatType)
        parcel.writeByte(if (needUpload) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


}
