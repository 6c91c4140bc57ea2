/*
 * Extends UserModel with a list of integer roles, carried both through Gson and through Parcel.
 */
package com.lorrenia.quasato.online.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

class PartyRankingUserModel : UserModel {
    @SerializedName("roles")
    val roles: ArrayList<Int> = arrayListOf()

    constructor() : super() {}

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the superclass fields, matching writeToParcel, and appended into the existing
        // list because roles is a val.
        parcel.readList(roles, ArrayList::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written last, after the parent's fields, which is where the parcel constructor expects
        // it.
        parcel.writeList(roles)
    }

    companion object CREATOR : Parcelable.Creator<PartyRankingUserModel> {
        override fun createFromParcel(parcel: Parcel): PartyRankingUserModel {
            return PartyRankingUserModel(parcel)
        }

        override fun newArray(size: Int): Array<PartyRankingUserModel?> {
            return arrayOfNulls(size)
        }
    }

}
