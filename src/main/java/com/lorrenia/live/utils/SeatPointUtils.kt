package com.lorrenia.live.utils

import android.graphics.Point
import android.view.ViewGroup

/**
 * The points of a room's seats that a gift flies between: each seat's view (by its user's id)
 * gives its centre in window coordinates, where the full-screen path view draws.
 */
object SeatPointUtils {

    /**
     * The points of the seats of batchId's users (ids comma-joined) or, without a batch, of uid's
     * seat; null when none of them has a seat view.
     */
    @JvmStatic
    fun getSeatPoints(uid: Long, seatViews: Map<Long, ViewGroup>, batchId: String?): ArrayList<Point>? {
        val uids = if (batchId.isNullOrEmpty()) listOf(uid) else batchId.split(",").mapNotNull { it.trim().toLongOrNull() }
        val points = ArrayList<Point>()
        for (id in uids) {
            val view = seatViews[id] ?: continue
            val location = IntArray(2)
            view.getLocationInWindow(location)
            points.add(Point(location[0] + view.width / 2, location[1] + view.height / 2))
        }
        return if (points.isEmpty()) null else points
    }

    /** How many user ids a comma-joined batch holds. */
    @JvmStatic
    fun countUids(batchId: String?): Int = batchId?.split(",")?.count { it.isNotBlank() } ?: 0
}
