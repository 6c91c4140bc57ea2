/*
 * Carries an invite's button, text, info and can_invite values, which Gson fills in and which can
 * be written to an Android Parcel. The secondary constructor reads the four values in the exact
 * order writeToParcel writes them, so both must change together. CREATOR rebuilds each instance
 * through that constructor.
 */
package com.lorrenia.quasato.familyinterface.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.ext.readNullableBoolean
import com.lorrenia.framework.utils.ext.writeNullableBoolean

class FamilyInviteBean(
        @SerializedName("button")
        @JvmField
        var button: String? = null,
        @SerializedName("text")
        @JvmField
        var text: String? = null,
        @SerializedName("info")
        @JvmField
        var info: String? = null,
        @SerializedName("can_invite")
        @JvmField
        var can_invite: Boolean? = null

) : Parcelable {
    /**
     * Reads button, text, info and can_invite in write order, because one value out of place would
     * shift every later one.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readNullableBoolean()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(button)
        parcel.writeString(text)
        parcel.writeString(info)
        // A null can_invite is written as false rather than as null.
        parcel.writeNullableBoolean(can_invite ?: false)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FamilyInviteBean> = object : Parcelable.Creator<FamilyInviteBean> {
            override fun createFromParcel(parcel: Parcel): FamilyInviteBean {
                return FamilyInviteBean(parcel)
            }

            override fun newArray(size: Int): Array<FamilyInviteBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
