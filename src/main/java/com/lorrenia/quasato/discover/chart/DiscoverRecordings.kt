/*
 * Makes a ChartItem of Recordings parcelable by writing out its seven text fields and its list.
 * The parcel constructor must read in exactly the order writeToParcel writes: text1 to text6, then
 * the typed list, then text7. A change on one side must be mirrored on the other, or the fields
 * after it shift.
 */
package com.lorrenia.quasato.discover.chart

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.Recordings

class DiscoverRecordings constructor() : ChartItem<Recordings>() {

    constructor(parcel: Parcel) : this() {
        text1 = parcel.readString()
        text2 = parcel.readString()
        text3 = parcel.readString()
        text4 = parcel.readString()
        text5 = parcel.readString()
        text6 = parcel.readString()
        // The list is rebuilt through Recordings.CREATOR, which matches the writeTypedList call
        // below.
        list = parcel.createTypedArrayList(Recordings.CREATOR)
        text7 = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text1)
        dest.writeString(text2)
        dest.writeString(text3)
        dest.writeString(text4)
        dest.writeString(text5)
        dest.writeString(text6)
        dest.writeTypedList(list)
        dest.writeString(text7)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances. newArray returns slots filled with null.
     */
    companion object CREATOR : Parcelable.Creator<DiscoverRecordings> {
        override fun createFromParcel(parcel: Parcel): DiscoverRecordings {
            return DiscoverRecordings(parcel)
        }

        override fun newArray(size: Int): Array<DiscoverRecordings?> {
            return arrayOfNulls(size)
        }
    }
}
