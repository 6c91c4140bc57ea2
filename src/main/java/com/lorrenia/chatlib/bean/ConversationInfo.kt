/*
 * Parcelable description of one conversation, pairing an id with its Rong conversation type and
 * display fields. The type travels as its integer value and is turned back into an enum with
 * ConversationType.setValue.
 */
package com.lorrenia.chatlib.bean

import android.os.Parcel
import android.os.Parcelable
import io.rong.imlib.model.Conversation

data class ConversationInfo(var id: String = "", val type: Conversation.ConversationType, var profile: String = "", var name: String = "", var familyId: String = "") : Parcelable {
    /**
     * Reads the fields in writeToParcel order. Every string is forced non-null with !!, so a
     * parcel that carries a null string throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            Conversation.ConversationType.setValue(parcel.readInt()),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(type.value)
        parcel.writeString(profile)
        parcel.writeString(name)
        parcel.writeString(familyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConversationInfo> {
        override fun createFromParcel(parcel: Parcel): ConversationInfo {
            return ConversationInfo(parcel)
        }

        override fun newArray(size: Int): Array<ConversationInfo?> {
            return arrayOfNulls(size)
        }
    }
}
