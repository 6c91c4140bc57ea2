/*
 * Wraps a single Int so it can travel in a Parcel.
 */
package com.lorrenia.ktvlib.parcel

import android.os.Parcel
import android.os.Parcelable

class IntParcel(@JvmField var value: Int = 0) : Parcelable {
    /**
     * This reads exactly one int, matching the single writeInt in writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IntParcel> {
            override fun createFromParcel(source: Parcel): IntParcel {
                return readFromParcel(
                    source
                )
            }

            override fun newArray(size: Int): Array<IntParcel?> {
                return newTypedArray(
                    size
                )
            }

            fun readFromParcel(source: Parcel): IntParcel {
                return IntParcel(source)
            }

            fun newTypedArray(size: Int): Array<IntParcel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
