/*
 * Holds the profile of a chat partner and carries it across Android Parcel boundaries. The Parcel
 * constructor and writeToParcel must handle the six fields in the same order and with the same
 * types, or values land in the wrong fields.
 */
package com.lorrenia.chatlib.bean

import android.os.Parcel
import android.os.Parcelable

data class ChatTargetProfileBean(

        var targetId: String = "",

        var portrait: String? = "",

        var stageName: String? = "",

        var chatMode: Int = 1,

        var requestMessage: String? = "",

        var familyId: String? = ""

) : Parcelable {

    /**
     * Starts from the default values, then overwrites each field in the order writeToParcel wrote
     * them. The !! on targetId throws if the parcel holds a null string at that position.
     */
    protected constructor(p: Parcel) : this() {
        targetId = p.readString()!!
        portrait = p.readString()
        stageName = p.readString()
        chatMode = p.readInt()
        requestMessage = p.readString()
        familyId = p.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatTargetProfileBean> = object : Parcelable.Creator<ChatTargetProfileBean> {
            override fun createFromParcel(source: Parcel): ChatTargetProfileBean {
                return ChatTargetProfileBean(source)
            }

            override fun newArray(size: Int): Array<ChatTargetProfileBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(targetId)
        dest.writeString(portrait)
        dest.writeString(stageName)
        dest.writeInt(chatMode)
        dest.writeString(requestMessage)
        dest.writeString(familyId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
