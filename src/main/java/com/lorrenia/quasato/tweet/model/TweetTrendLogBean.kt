package com.lorrenia.quasato.tweet.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a played or opened item was found (feed, position, grade, recommendation info, topic,
 * push), carried from page to page so that the events logged later name it.
 */
class TweetTrendLogBean @JvmOverloads constructor(
        var data_source: String? = null,
        @JvmField var index: String? = null,
        @JvmField var data_grade: String? = null,
        @JvmField var rInfo: String? = null,
        @JvmField var topicId: String? = null,
        @JvmField var pushId: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(data_source)
        parcel.writeString(index)
        parcel.writeString(data_grade)
        parcel.writeString(rInfo)
        parcel.writeString(topicId)
        parcel.writeString(pushId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TweetTrendLogBean> {
        override fun createFromParcel(parcel: Parcel): TweetTrendLogBean = TweetTrendLogBean(parcel)

        override fun newArray(size: Int): Array<TweetTrendLogBean?> = arrayOfNulls(size)

        /**
         * Adds the bean's values to an event's parameters; values it does not hold (null) leave
         * the map as it is. A null bean or map adds nothing.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V> toParams(map: MutableMap<String, V>?, bean: TweetTrendLogBean?) {
            if (map == null || bean == null) {
                return
            }
            fun put(key: String, value: String?) {
                if (value != null) {
                    map[key] = value as V
                }
            }
            put("data_source", bean.data_source)
            put("data_source_index", bean.index)
            put("data_grade", bean.data_grade)
            put("r_info", bean.rInfo)
            put("topic_id", bean.topicId)
            put("push_id", bean.pushId)
        }
    }
}
