/*
 * Lets a family's member privileges and its guide travel between Android components as a
 * Parcelable. writeToParcel writes the privilege count, then each privilege's icon and name, then
 * a 1 or 0 flag, then the guide's three strings. The Parcel constructor reads the same fields back
 * in the same order, so the two must always change together.
 */
package com.lorrenia.quasato.familylib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The privileges of a family's members, with the guide's text and its button. */
class FamilyPrivilegeBean(
        @SerializedName("privileges") val privileges: List<Privilege>?,
        @SerializedName("privilege_info") val privilegeInfo: PrivilegeInfo?
) : Parcelable {

    class Privilege(@SerializedName("icon") val privilegeIcon: String?, @SerializedName("name") val privilegeName: String?)

    class PrivilegeInfo(
            @SerializedName("description") val description: String?,
            @SerializedName("button") val jumpButtonText: String?,
            @SerializedName("deeplink") val jumpButtonDeeplink: String?
    )

    constructor(parcel: Parcel) : this(
            List(parcel.readInt()) { Privilege(parcel.readString(), parcel.readString()) },
            if (parcel.readInt() == 1) PrivilegeInfo(parcel.readString(), parcel.readString(), parcel.readString()) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as count 0, so it reads back as an empty list, not null.
        parcel.writeInt(privileges?.size ?: 0)
        privileges?.forEach {
            parcel.writeString(it.privilegeIcon)
            parcel.writeString(it.privilegeName)
        }
        // The flag tells the reader whether three guide strings follow; 0 makes the guide read
        // back as null.
        parcel.writeInt(if (privilegeInfo != null) 1 else 0)
        privilegeInfo?.let {
            parcel.writeString(it.description)
            parcel.writeString(it.jumpButtonText)
            parcel.writeString(it.jumpButtonDeeplink)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FamilyPrivilegeBean> {
        override fun createFromParcel(parcel: Parcel) = FamilyPrivilegeBean(parcel)
        override fun newArray(size: Int): Array<FamilyPrivilegeBean?> = arrayOfNulls(size)
    }
}
