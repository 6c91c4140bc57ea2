/*
 * A category row that can be written to a Parcel: id, name, callback, key and pinned flag. The
 * Parcel constructor reads the fields in the same order writeToParcel writes them, so both must
 * change together. A null categoryId is written as -1 and comes back as -1, not null.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.framework.utils.ext.readBoolean
import com.lorrenia.framework.utils.ext.writeBoolean
import com.lorrenia.quasato.sing.bean.TabBean

class TabCategoryItem() : TabCategory() {
    /**
     * The Parcel constructor builds each item as it is read back.
     */
    companion object CREATOR : Parcelable.Creator<TabCategoryItem> {
        override fun createFromParcel(parcel: Parcel): TabCategoryItem = TabCategoryItem(parcel)

        override fun newArray(size: Int): Array<TabCategoryItem?> = arrayOfNulls(size)
    }

    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readInt()
        name = parcel.readString()
        callback = parcel.readString()
        key = parcel.readString()
        pinned = parcel.readBoolean()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(categoryId ?: -1)
        writeString(name)
        writeString(callback)
        writeString(key)
        writeBoolean(pinned)
    }

    override fun describeContents() = 0

    /**
     * Copies key and name as they are, and puts the callback string into the bean's url.
     */
    fun toTabBean(): TabBean {
        return TabBean().apply {
            key = this@TabCategoryItem.key
            name = this@TabCategoryItem.name
            url = this@TabCategoryItem.callback
        }
    }
}
