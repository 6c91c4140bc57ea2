/*
 * Packs two ids, a type string, optional content and extra text, and two timestamps into an
 * Android Parcel. writeToParcel writes the fields in a fixed order and puts the content's runtime
 * class name just before the content. The Parcel constructor reads them back in that same order
 * and uses the name to pick a class loader for the content.
 */
package com.lorrenia.imsdk.entity

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.UnknownContentEntity

data class ControlEntity constructor(
        val serverId: Long,
        val clientId: Long,
        val type: String,
        val content: ContentEntity?,
        val extra: String?,
        val clientStamp: Long,
        var serverStamp: Long
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            // Falls back to UnknownContentEntity when the stored content class cannot be loaded
            parcel.readParcelable(try {
                // A null content writes a null name, so this call throws and the fallback loader
                // is used; readParcelable then returns null for the content.
                Class.forName(parcel.readString())
            } catch (e: Exception) {
                UnknownContentEntity::class.java
            }.classLoader),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(serverId)
        dest.writeLong(clientId)
        dest.writeString(type)
        dest.writeString(content?.javaClass?.name)
        dest.writeParcelable(content, flags)
        dest.writeString(extra)
        dest.writeLong(clientStamp)
        dest.writeLong(serverStamp)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ControlEntity> {
        override fun createFromParcel(parcel: Parcel): ControlEntity {
            return ControlEntity(parcel)
        }

        override fun newArray(size: Int): Array<ControlEntity?> {
            return arrayOfNulls(size)
        }
    }
}
