/*
 * Parcels a page of songs the way RecordEntity does: the callback, then the list as one Gson JSON
 * string, read back in the same order.
 */
package com.lorrenia.quasato.sing.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.sing.bean.SongBean

/**
 * A page of a library section's songs, with the url of the next page (callback); parceled as JSON.
 */
class SongEntity() : ListEntity<SongBean>() {
    var callback: String? = null

    constructor(parcel: Parcel) : this() {
        callback = parcel.readString()
        // A null list comes back as null.
        list = Gson().fromJson(parcel.readString(), object : TypeToken<List<SongBean>>() {}.type)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callback)
        // Gson skips transient fields, so isShow, page and pos come back as false, 0 and 0 after a
        // round trip.
        parcel.writeString(Gson().toJson(list))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SongEntity> {
        override fun createFromParcel(parcel: Parcel): SongEntity = SongEntity(parcel)
        override fun newArray(size: Int): Array<SongEntity?> = arrayOfNulls(size)
    }
}
