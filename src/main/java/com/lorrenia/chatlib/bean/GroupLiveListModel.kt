/*
 * A page of group live entries, inherited from PageResponse, plus flags saying whether live is
 * supported and whether an entrance is shown and with what message. Only the three fields declared
 * here go through the Parcel. The paged items and anything else inherited from PageResponse are
 * not written.
 */
package com.lorrenia.chatlib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.ext.readBoolean
import com.lorrenia.quasato.general.list.PageResponse

class GroupLiveListModel() : PageResponse<GroupLiveItemMdel>(), Parcelable {

    @JvmField
    @SerializedName("supported_live")
    var supportedLive: Boolean? = null

    @JvmField
    @SerializedName("show_entrance_message")
    var showEntranceMsg: String? = null

    @JvmField
    @SerializedName("show_entrance")
    var showEntrance: Int? = null

    /**
     * Restores the three fields in write order. The safe casts with as? turn a null or an
     * unexpected value into null instead of throwing.
     */
    constructor(parcel: Parcel) : this() {
        supportedLive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        showEntranceMsg = parcel.readString()
        showEntrance = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(supportedLive)
        parcel.writeString(showEntranceMsg)
        parcel.writeValue(showEntrance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupLiveListModel> {
        override fun createFromParcel(parcel: Parcel): GroupLiveListModel {
            return GroupLiveListModel(parcel)
        }

        override fun newArray(size: Int): Array<GroupLiveListModel?> {
            return arrayOfNulls(size)
        }
    }

}
