/*
 * Describes one reward task for display: its completion flag, text, image, award money, deep link,
 * button label and count. Gson fills it from JSON keys of the same names. It passes between
 * Android components as a Parcelable whose write and read orders must match.
 */
package com.lorrenia.quasato.growth.purse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TaskInfo() : Parcelable {
    /**
     * Fields are read in the exact order writeToParcel writes them, so any changed or added field
     * must be updated in both places.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        image = parcel.readString()
        awardMoney = parcel.readString()
        deepLink = parcel.readString()
        buttonText = parcel.readString()
        count = parcel.readInt()
        // readValue pairs with writeValue, so a null complete comes back as null.
        complete = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }
    /**
     * 任务是否完成
     */
    @SerializedName("complete")
    var complete: Boolean? = null
        /**
         * Setters are private, so values come only from Gson, which sets fields by reflection, or
         * from the parcel constructor.
         */
        private set
    /**
     * 任务描述
     */
    @SerializedName("text")
    var text: String? = null
        private set
    /**
     * 任务描述图片
     */
    @SerializedName("image")
    var image: String? = null
        private set
    /**
     * 任务奖励钞票数
     */
    @SerializedName("awardMoney")
    var awardMoney: String? = null
        private set
    /**
     * 点击跳转链接
     */
    @SerializedName("deepLink")
    var deepLink: String? = null
        private set
    /**
     * 按钮文案
     */
    @SerializedName("buttonText")
    var buttonText: String? = null
        private set
    /**
     * 次数
     */
    @SerializedName("count")
    var count: Int? = null
        private set

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(image)
        parcel.writeString(awardMoney)
        parcel.writeString(deepLink)
        parcel.writeString(buttonText)
        // A null count is written as 0, so after a parcel round trip it reads back as 0 rather
        // than null.
        parcel.writeInt(count ?: 0)
        parcel.writeValue(complete)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static CREATOR field, and naming the companion CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<TaskInfo> {
        override fun createFromParcel(parcel: Parcel): TaskInfo {
            return TaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<TaskInfo?> {
            return arrayOfNulls(size)
        }
    }


}
