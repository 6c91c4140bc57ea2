/*
 * Wraps an optional TopicModel as a composer attachment that Android can parcel. writeToParcel
 * stores just the topic, and the Parcel constructor reads that one value back, so the two must
 * change together. CREATOR rebuilds instances through that constructor.
 */
package com.lorrenia.quasato.lofter.composer.topic

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.lofter.composer.base.Attachment

class TopicItem : Attachment {
    constructor(parcelIn: Parcel) : this(
        parcelIn.readParcelable<TopicModel>(TopicModel::class.java.classLoader)
    )

    private var topic: TopicModel? = null

    // attachment type id of a topic
    override val itemType: Int
        get() = 9
    constructor(topic: TopicModel?) {
        this.topic = topic
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(topic, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicItem> {
        override fun createFromParcel(parcel: Parcel) = TopicItem(parcel)
        override fun newArray(size: Int): Array<TopicItem?> = arrayOfNulls<TopicItem>(size)
    }
}
