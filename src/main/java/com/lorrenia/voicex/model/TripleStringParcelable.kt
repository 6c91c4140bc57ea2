/*
 * Parcelable holder for three nullable strings, so they can travel in a Bundle or Intent as one
 * value.
 */
package com.lorrenia.voicex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 结构体
 */
class TripleStringParcelable() : Parcelable {
    var first: String? = null
    var second: String? = null
    var third: String? = null

    /**
     * Reads must follow the order writeToParcel writes them (first, second, third); changing one
     * side without the other shuffles the fields. Null strings round-trip as null.
     */
    constructor(parcel: Parcel) : this() {
        first = parcel.readString()
        second = parcel.readString()
        third = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first)
        parcel.writeString(second)
        parcel.writeString(third)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripleStringParcelable> {
        override fun createFromParcel(parcel: Parcel): TripleStringParcelable {
            return TripleStringParcelable(parcel)
        }

        override fun newArray(size: Int): Array<TripleStringParcelable?> {
            return arrayOfNulls(size)
        }
    }

}
