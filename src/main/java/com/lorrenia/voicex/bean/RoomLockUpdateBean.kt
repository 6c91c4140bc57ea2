/*
 * Maps the "room_lock" boolean, false when the key is absent.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName

class RoomLockUpdateBean {
    @SerializedName("room_lock")
    var roomLock: Boolean = false
}
