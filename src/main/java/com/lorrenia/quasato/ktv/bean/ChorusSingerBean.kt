package com.lorrenia.quasato.ktv.bean

import com.lorrenia.quasato.online.smgateway.bean.QueueExtra

/**
 * A member who asked to sing the chorus part of the current song, with the request.
 */
class ChorusSingerBean(val uid: Long, val extra: QueueExtra.ChorusApply) : Comparable<ChorusSingerBean> {
    override fun compareTo(other: ChorusSingerBean): Int = extra.compareTo(other.extra)
}
