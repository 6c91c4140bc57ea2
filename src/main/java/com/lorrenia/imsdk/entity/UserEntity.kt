/*
 * A user as id, name and avatar, with name and avatar nullable. It can cross a Parcel, and
 * ClientInfo2 stores it as Gson JSON inside a missive row.
 */
package com.lorrenia.imsdk.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * The sender of a missive as the server names it.
 */
data class UserEntity(
    val id: Long,
    val name: String?,
    val avatar: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(avatar)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserEntity> {
            // Reads a long and then two strings, the same order writeToParcel writes them.
            // Changing one order without the other shifts the fields.
            override fun createFromParcel(source: Parcel): UserEntity =
                UserEntity(source.readLong(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<UserEntity?> = arrayOfNulls(size)
        }
    }
}
