/*
 * Holds room-membership privilege state that Gson fills from JSON, turning the integer flags into
 * Booleans where only 1 counts as true. Whether a countdown shows depends on openStatus together
 * with expiredElapsedTime, a deadline that no JSON key fills and the caller must set.
 */
package com.lorrenia.quasato.online.bean

import android.os.SystemClock
import com.google.gson.annotations.SerializedName

class KtvRoomUpperLimitStatus {

    companion object {

        /** 未开通 */
        const val OPEN_STATUS_NOT_OPEN = 1

        /** 开通中 */
        const val OPEN_STATUS_OPENING = 2

        /** 本房间已开通 */
        const val OPEN_STATUS_HAS_OPENED = 3

        /** 其他房间开通中 */
        const val OPEN_STATUS_ANOTHER_ROOM_OPENING = 4

        /** 其他房间已开通 */
        const val OPEN_STATUS_ANOTHER_ROOM_HAS_OPENED = 5
    }

    /** 本房间是否已经开通 */
    @JvmField
    @SerializedName("room_has_open_privilege")
    var roomHasOpenPrivilege: Int = 0

    /** 当前用户是否在本房间开通了房间会员权限 */
    @JvmField
    @SerializedName("user_has_open_privilege")
    var userHasOpenPrivilege: Int = 0

    /** 当前开通状态，见 OPEN_STATUS_* */
    @JvmField
    @SerializedName("open_status")
    var openStatus: Int = OPEN_STATUS_NOT_OPEN

    /** 倒计时 */
    @JvmField
    @SerializedName("count_down")
    var countDown: Int = 0

    @JvmField
    @SerializedName("status_title")
    var statusTitle: String? = null

    @JvmField
    @SerializedName("status_desc")
    var statusDesc: String? = null

    /**
     * Compared with SystemClock.elapsedRealtime, so it must be a boot-relative time, not
     * wall-clock time.
     */
    @JvmField
    var expiredElapsedTime: Long = 0

    fun isRoomHasOpenPrivilege(): Boolean {
        return roomHasOpenPrivilege == 1
    }

    fun isUserHasOpenPrivilege(): Boolean {
        return userHasOpenPrivilege == 1
    }

    /**
     * Example: expiredElapsedTime 10000 at elapsed 9000 leaves 1000 > 0, so true; once the
     * deadline is reached, or in any other status, false.
     */
    fun needShowCountdown(): Boolean {
        if (openStatus == OPEN_STATUS_OPENING) {
            return expiredElapsedTime - SystemClock.elapsedRealtime() > 0
        }
        return false
    }

    fun isPrivilegeOpening(): Boolean {
        return openStatus == OPEN_STATUS_OPENING
    }
}
