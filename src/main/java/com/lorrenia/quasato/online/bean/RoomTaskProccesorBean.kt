package com.lorrenia.quasato.online.bean

import android.os.Parcel
import com.google.gson.annotations.SerializedName

/**
 * A room task's progress ("room_task_level_progress"): how far the room got towards the level's
 * target. It travels in a Parcel with the task that extends it, its own fields first.
 */
open class RoomTaskProccesorBean : Cloneable {

    @SerializedName("progress")
    @JvmField
    var progress = 0

    @SerializedName("target")
    @JvmField
    var target = 0

    constructor()

    constructor(parcel: Parcel) {
        progress = parcel.readInt()
        target = parcel.readInt()
    }

    open fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(progress)
        dest.writeInt(target)
    }

    public override fun clone(): Any = super.clone()
}
