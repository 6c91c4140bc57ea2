/*
 * Holds a name and a code that can travel in a Parcel, written and read back in that order.
 */
package com.lorrenia.quasato.discover.model

import android.os.Parcel
import android.os.Parcelable

class NameCodePair(
        val name: String = "",
        val code: String = "") : Parcelable {
    /**
     * The !! throws if either string read back is null. writeToParcel never writes null, because
     * both fields are non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NameCodePair> {
        override fun createFromParcel(parcel: Parcel): NameCodePair {
            return NameCodePair(parcel)
        }

        override fun newArray(size: Int): Array<NameCodePair?> {
            return arrayOfNulls(size)
        }
    }

}
