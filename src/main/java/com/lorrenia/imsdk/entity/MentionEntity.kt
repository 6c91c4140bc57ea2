/*
 * Holds an integer type and a list of ids that can be written to a Parcel. The list goes out as a
 * count followed by each id, and CREATOR reads the count first and then reads that many longs.
 */
package com.lorrenia.imsdk.entity

import android.os.Parcel
import android.os.Parcelable

data class MentionEntity(
        val type: Int,
        val ids: List<Long>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(ids.size)
        ids.forEach {
            dest.writeLong(it)
        }
    }

    companion object CREATOR : Parcelable.Creator<MentionEntity> {
        override fun createFromParcel(`in`: Parcel): MentionEntity {
            val type = `in`.readInt()
            var c = `in`.readInt()
            val ids = mutableListOf<Long>()
            // The loop runs exactly c times, so a count of 0 gives an empty list; for a count of 3
            // it reads three longs.
            while (c-- != 0) {
                ids.add(`in`.readLong())
            }
            return MentionEntity(type, ids)
        }

        override fun newArray(size: Int): Array<MentionEntity?> {
            return arrayOfNulls(size)
        }
    }
}
