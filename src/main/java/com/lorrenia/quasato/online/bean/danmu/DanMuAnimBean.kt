/*
 * Holds what is needed to draw one danmu entry (user, text, bitmaps and optional payload beans)
 * and orders entries by priority and arrival time. Sorting a collection of these beans puts higher
 * priority first, and among equal priorities the one received earlier first.
 */
package com.lorrenia.quasato.online.bean.danmu

import android.graphics.Bitmap
import android.graphics.drawable.NinePatchDrawable
import android.os.SystemClock

import com.lorrenia.quasato.online.bean.GiftBroadcast
import com.lorrenia.quasato.online.bean.RoomAllNotifyBean
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean
import com.lorrenia.quasato.online.bean.TaskEnergyReward
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class DanMuAnimBean(
        var id: Long = 0,
        var bitmap: Bitmap? = null,
        var type: Int = 0,
        var userInfo: UserInfo? = null,
        var badgeBitmap: Bitmap? = null,
        var badgeBgBitmap: Bitmap? = null,
        var nobleTagBitmap: Bitmap? = null,
        var nobleDrawable: NinePatchDrawable? = null
) : Comparable<DanMuAnimBean> {

    var text: String = ""
    /** 是不是守护 */
    var isGuardUser: Boolean = false

    var allNotifyBean: RoomAllNotifyBean? = null

    var danMuType: Int = -1

    /**
     * Captured once at construction from the monotonic clock, so it does not move when the wall
     * clock changes; compareTo uses it only to break priority ties.
     */
    var receive_time = SystemClock.elapsedRealtime()


    var taskEnergyReward: TaskEnergyReward? = null
    var rewardBitmap: Bitmap? = null

    var giftBroadcast: GiftBroadcast? = null

    var roomSystemDanMuBean: RoomSystemDanmuBean? = null

    /**
     * Defaults to 0; a larger value sorts ahead of a smaller one regardless of receive_time.
     */
    var priority: Int = 0

    // Higher priority first, then earlier receive time first
    override fun compareTo(item: DanMuAnimBean): Int {
        // The arguments are swapped to get descending order: this.priority 2 against item.priority
        // 1 gives d = -1, so this sorts first.
        val d = item.priority.compareTo(priority)
        if (d == 0) {
            // Ascending on time: received at 500 ms against 800 ms gives -1, so the earlier bean
            // comes first.
            return receive_time.compareTo(item.receive_time)
        }
        return d
    }

    override fun toString(): String {
        return "DanMuAnimBean(userInfo=$userInfo, text='$text', type=$type, id=$id, bitmap=$bitmap, " +
                "badgeBitmap=$badgeBitmap, badgeBgBitmap=$badgeBgBitmap, nobleTagBitmap=$nobleTagBitmap, " +
                "nobleDrawable=$nobleDrawable, isGuardUser=$isGuardUser, allNotifyBean=$allNotifyBean, " +
                "danMuType=$danMuType)"
    }
}
