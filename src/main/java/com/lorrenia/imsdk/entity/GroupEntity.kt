/*
 * Holds a group's id, name and image as a parcelable record whose properties Gson maps by the
 * given JSON names. writeToParcel writes the id, then the name, then the image, and CREATOR reads
 * them back in that same order.
 */
package com.lorrenia.imsdk.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupEntity(
        @SerializedName("groupId") val groupId: Long,
        @SerializedName("groupName") val groupName: String?,
        @SerializedName("image") val image: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(groupId)
        dest.writeString(groupName)
        dest.writeString(image)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupEntity> {
            override fun createFromParcel(`in`: Parcel): GroupEntity {
                return GroupEntity(`in`.readLong(), `in`.readString(), `in`.readString())
            }

            override fun newArray(size: Int): Array<GroupEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
