/*
 * Parcels a page of recordings as two strings: the callback, then the list written as JSON by
 * Gson; the parcel constructor reads them back in that same order.
 */
package com.lorrenia.quasato.sing.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.general.bean.Recordings

/**
 * A page of a library section's recordings, with the url of the next page (callback); parceled as JSON.
 */
class RecordEntity() : ListEntity<Recordings>() {
    var callback: String? = null

    constructor(parcel: Parcel) : this() {
        callback = parcel.readString()
        // The TypeToken keeps the list's element type, so Gson builds Recordings and not plain
        // maps.
        list = Gson().fromJson(parcel.readString(), object : TypeToken<List<Recordings>>() {}.type)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callback)
        // A null list is written as "null" and read back as null.
        parcel.writeString(Gson().toJson(list))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecordEntity> {
        override fun createFromParcel(parcel: Parcel): RecordEntity = RecordEntity(parcel)
        override fun newArray(size: Int): Array<RecordEntity?> = arrayOfNulls(size)
    }
}
