/*
 * Gson-mapped rank value and description for a recording, parcelable through a constructor and
 * writeToParcel that both handle desc before rankNum.
 */
package com.lorrenia.quasato.profile.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RecordingRankInfoBean() : Parcelable {
    @SerializedName("rank_best")
    var rankNum: Int = 50

    @SerializedName("desc")
    var desc: String? = null

    /**
     * The order here must match writeToParcel: the string first, then the int.
     */
    constructor(source: Parcel) : this() {
        desc = source.readString()
        rankNum = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(desc)
        dest.writeInt(rankNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingRankInfoBean> = object : Parcelable.Creator<RecordingRankInfoBean> {
            override fun createFromParcel(source: Parcel): RecordingRankInfoBean {
                return RecordingRankInfoBean(source)
            }

            override fun newArray(size: Int): Array<RecordingRankInfoBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
