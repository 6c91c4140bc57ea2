package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A chat user as the chat server returns it (a request message's sender or receiver); the start
 * reads none of its fields.
 */
class ChatUserBean() : Parcelable {

    @Suppress("UNUSED_PARAMETER")
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatUserBean> = object : Parcelable.Creator<ChatUserBean> {
            override fun createFromParcel(parcel: Parcel): ChatUserBean = ChatUserBean(parcel)

            override fun newArray(size: Int): Array<ChatUserBean?> = arrayOfNulls(size)
        }
    }
}
