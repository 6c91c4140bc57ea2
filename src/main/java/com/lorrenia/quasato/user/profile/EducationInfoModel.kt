/*
 * Holds one education entry, mapped by Gson from JSON keys such as field, name and date_start, and
 * sent between Android components as a Parcelable. The Parcel constructor must read the six fields
 * in the same order writeToParcel writes them, or later fields land in the wrong property.
 */
package com.lorrenia.quasato.user.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class EducationInfoModel() : Parcelable {

    /**
     * Stays -1 when the JSON has no index or the model is created empty.
     */
    @SerializedName("index")
    var infoId: Int = -1
    /** 领域*/
    @SerializedName("field")
    var concentrations: String? = null
    /** 学校 */
    @SerializedName("name")
    var school: String? = null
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
        concentrations = parcel.readString()
        school = parcel.readString()
        duringTime = parcel.readString()
        startTime = parcel.readString()
        endTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(infoId)
        parcel.writeString(concentrations)
        parcel.writeString(school)
        parcel.writeString(duringTime)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery finds it; arrays from newArray start with every
     * slot null.
     */
    companion object CREATOR : Parcelable.Creator<EducationInfoModel> {
        override fun createFromParcel(parcel: Parcel): EducationInfoModel {
            return EducationInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<EducationInfoModel?> {
            return arrayOfNulls(size)
        }
    }


}
