/*
 * Holds one career entry, mapped by Gson from JSON keys such as position, name and date_start, and
 * carried between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them; changing one without the other misaligns every
 * later field.
 */
package com.lorrenia.quasato.user.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CareerInfoModel() : Parcelable {
    /**
     * Defaults to -1 when the JSON has no index or the object is built empty.
     */
    @SerializedName("index")
    var infoId: Int = -1
    /** 职位 */
    @SerializedName("position")
    var careerPosition: String? = null
    /** 公司名 */
    @SerializedName("name")
    var careerCompany: String? = null
    /** 持续时间 */
    @SerializedName("during_time")
    var duringTime: String? = null
    /** 开始时间*/
    @SerializedName("date_start")
    var startTime: String? = null
    /** 结束时间*/
    @SerializedName("date_end")
    var endTime: String? = null

    constructor(parcel: Parcel) : this() {
        infoId = parcel.readInt()
        careerPosition = parcel.readString()
        careerCompany = parcel.readString()
        duringTime = parcel.readString()
        startTime = parcel.readString()
        endTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(infoId)
        parcel.writeString(careerPosition)
        parcel.writeString(careerCompany)
        parcel.writeString(duringTime)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery finds it as a static field; newArray returns slots
     * that are all null.
     */
    companion object CREATOR : Parcelable.Creator<CareerInfoModel> {
        override fun createFromParcel(parcel: Parcel): CareerInfoModel {
            return CareerInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<CareerInfoModel?> {
            return arrayOfNulls(size)
        }
    }

}
