/*
 * Holds a stream type switch message from JSON, made of the new stream type and an optional push
 * token, and parcels both as strings, type first and token second.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 监听音视频切换的消息
 */
class StreamTypeChangedBean(): Parcelable {

    /**
     * 流类型
     */
    @SerializedName("stream_type")
    var streamType:String = ""

    /**
     * 推流token
     */
    @SerializedName("stream_token")
    var streamToken:String? = null

    constructor(source: Parcel) : this() {
        streamType = source.readString()
        streamToken = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(streamType)
        dest.writeString(streamToken)
    }

    companion object CREATOR : Parcelable.Creator<StreamTypeChangedBean> {
        override fun createFromParcel(parcel: Parcel): StreamTypeChangedBean {
            return StreamTypeChangedBean(parcel)
        }

        override fun newArray(size: Int): Array<StreamTypeChangedBean?> {
            return arrayOfNulls(size)
        }
    }


}
