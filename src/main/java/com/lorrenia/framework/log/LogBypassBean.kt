/*
 * Holds the three tracking fields r_info, data_source and data_source_index, which Gson reads and
 * writes under those serialized names. Parcel moves them between components as three strings in
 * one fixed order. fillMap copies them into a caller's map under the same keys, and equality and
 * hashing compare all three.
 */
package com.lorrenia.framework.log

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
* 数据来源
*/
class LogBypassBean(
    /**
     * 埋点 r_info
     */
    @SerializedName("r_info") val rInfo: String?,
    /**
     * 埋点 data_source
     */
    @SerializedName("data_source") val dataSource: String? = null,
    /**
     * 埋点 data_source_index
     */
    @SerializedName("data_source_index") val index: String? = null) : Parcelable {

    /**
     * Two-argument form that leaves index null; it gives Java callers a shorter call.
     */
    constructor(rInfo: String?, dataSource: String?) : this(rInfo, dataSource, null)

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * The order here must match the reads in the Parcel constructor: rInfo, then dataSource, then
     * index. Changing one side alone shifts every field into the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rInfo)
        parcel.writeString(dataSource)
        parcel.writeString(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LogBypassBean> {
        override fun createFromParcel(parcel: Parcel): LogBypassBean {
            return LogBypassBean(parcel)
        }

        override fun newArray(size: Int): Array<LogBypassBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * All three keys are written even when their values are null, replacing any entries already
     * there. The same map is returned, so calls can be chained.
     */
    fun fillMap(map: MutableMap<String, Any?>): MutableMap<String, Any?> {
        map["r_info"] = rInfo
        map["data_source"] = dataSource
        map["data_source_index"] = index
        return map
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is LogBypassBean
                && rInfo == other.rInfo
                && dataSource == other.dataSource
                && index == other.index)
    }

    override fun hashCode(): Int {
        var result = rInfo?.hashCode() ?: 0
        result = 31 * result + (dataSource?.hashCode() ?: 0)
        result = 31 * result + (index?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LogBypassBean(rInfo=$rInfo, dataSource=$dataSource, index=$index)"
    }
}
