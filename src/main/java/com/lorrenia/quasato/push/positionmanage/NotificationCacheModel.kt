package com.lorrenia.quasato.push.positionmanage

import android.app.Notification

/**
 * A posted notification that PositionManager keeps at the top of the shade: its id, the
 * notification, its kind (0 push, 1 resident recommendation) and its rank among the kept ones.
 */
class NotificationCacheModel(val id: Int, val notification: Notification, val type: Int, val priority: Int)
