package com.lorrenia.quasato.familyinterface.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PatchJoinFamilyRequest : Parcelable {

    @SerializedName("family_ids")
    var familyIds: List<Int>? = null

    /** The invite code of a member's invitation, which makes the user a member at once. */
    @SerializedName("invite_code")
    var inviteCode: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes a non-zero int marker followed by the fields, which createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeList(familyIds)
        parcel.writeString(inviteCode)
    }

    internal class Creator : Parcelable.Creator<PatchJoinFamilyRequest> {
        override fun createFromParcel(parcel: Parcel): PatchJoinFamilyRequest? {
            // A non-zero marker yields a fresh instance, and 0 yields null.
            return if (parcel.readInt() != 0) PatchJoinFamilyRequest().apply {
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                familyIds = parcel.readArrayList(Int::class.javaObjectType.classLoader) as List<Int>?
                inviteCode = parcel.readString()
            } else null

        }

        override fun newArray(size: Int): Array<PatchJoinFamilyRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so the framework can find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PatchJoinFamilyRequest> = Creator()
    }
}
