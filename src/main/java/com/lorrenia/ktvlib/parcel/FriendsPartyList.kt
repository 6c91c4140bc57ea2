/*
 * Lets a list of FriendsPartyBean items travel in an Android Parcel by flattening ListEntity's
 * list. writeToParcel writes it as a typed list, and the Parcel constructor rebuilds it with the
 * bean's CREATOR, so the element type on both sides must match. The CREATOR helpers just forward
 * to that constructor and to arrayOfNulls.
 */
package com.lorrenia.ktvlib.parcel

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.FriendsPartyBean

class FriendsPartyList : ListEntity<FriendsPartyBean>, Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor()

    protected constructor(src: Parcel) : this() {
        // A list written as null comes back as null.
        list = src.createTypedArrayList(FriendsPartyBean.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FriendsPartyList> {
            override fun createFromParcel(parcel: Parcel): FriendsPartyList {
                return readFromParcel(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<FriendsPartyList?> {
                return newTypedArray(
                    size
                )
            }

            fun readFromParcel(src: Parcel): FriendsPartyList {
                return FriendsPartyList(src)
            }

            fun newTypedArray(size: Int): Array<FriendsPartyList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
