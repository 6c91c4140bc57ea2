/*
 * Holds one room task entry filled from JSON through Gson's SerializedName keys, and moves it
 * between components as an Android Parcelable. The parcel constructor reads, after the
 * superclass's own data, each field in the exact order writeToParcel writes them, so the two lists
 * must always change together. getMovieLocalFileName derives a bare file name from the showSvga
 * path.
 */
package com.lorrenia.ktvlib.bean.RoomTaskBean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean

class RoomTaskBean : RoomTaskProccesorBean, Parcelable {

    @SerializedName("task_id")
    @JvmField
    var taskId = 0

    @SerializedName("level")
    @JvmField
    var level = 0

    @SerializedName("level_icon")
    @JvmField
    var levelIcon = ""

    @SerializedName("show_svga")
    @JvmField
    var showSvga = ""

    @SerializedName("category")
    @JvmField
    var category = 0

    @SerializedName("reward_object")
    @JvmField
    var rewardObject = 0

    /**
     * Starts as ANIM_NOT_PLAY; the companion's ANIM_NOT_PLAY (0) and ANIM_IS_PLAY (1) give its two
     * named values.
     */
    @SerializedName("is_play")
    @JvmField
    var isPlay: Int = ANIM_NOT_PLAY

    @SerializedName("has_next")
    @JvmField
    var hasNext = 0

    @SerializedName("redirect_url")
    @JvmField
    var redirectUrl = ""

    /**
     * Defaults to -1, unlike the other int fields, which start at 0.
     */
    @SerializedName("status")
    @JvmField
    var status = -1
    
    @SerializedName("dynamic_level_icon")
    @JvmField
    var dynamicLevelIcon = ""


    constructor() : super()

    /**
     * readString()!! throws NullPointerException if a null string was written into any of the four
     * string slots.
     */
    constructor(parcel: Parcel) : super(parcel) {
        taskId = parcel.readInt()
        level = parcel.readInt()
        levelIcon = parcel.readString()!!
        showSvga = parcel.readString()!!
        category = parcel.readInt()
        rewardObject = parcel.readInt()
        isPlay = parcel.readInt()
        hasNext = parcel.readInt()
        redirectUrl = parcel.readString()!!
        status = parcel.readInt()
        dynamicLevelIcon = parcel.readString()!!
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(taskId)
        dest.writeInt(level)
        dest.writeString(levelIcon)
        dest.writeString(showSvga)
        dest.writeInt(category)
        dest.writeInt(rewardObject)
        dest.writeInt(isPlay)
        dest.writeInt(hasNext)
        dest.writeString(redirectUrl)
        dest.writeInt(status)
        dest.writeString(dynamicLevelIcon)
    }

    /**
     * If super.clone throws CloneNotSupportedException, the trace is printed and a new default
     * bean is returned, so callers always get a RoomTaskBean but may lose every field value.
     */
    override fun clone(): Any {
        return try {
            super.clone() as RoomTaskBean
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            RoomTaskBean()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 获取svga  文件名
     */
    fun getMovieLocalFileName(): String {
        var moveName = ""
        if (!TextUtils.isEmpty(showSvga)) {
            // lastIndexOf gives -1 when there is no slash, so the start becomes 0: "a/b/c.svga"
            // gives "c.svga", "c.svga" stays whole, and "a/b/" gives "".
            val filStart = showSvga.lastIndexOf("/") + 1
            moveName = showSvga.substring(filStart)
        }
        return moveName
    }

    companion object {
        const  val ANIM_NOT_PLAY = 0
        const  val ANIM_IS_PLAY = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomTaskBean> {
            override fun createFromParcel(parcel: Parcel): RoomTaskBean? {
                return RoomTaskBean(parcel)
            }

            override fun newArray(size: Int): Array<RoomTaskBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
