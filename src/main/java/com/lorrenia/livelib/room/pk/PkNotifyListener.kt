/*
 * Base contract for anything that consumes PK notify beans and can be stopped or detached.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.bean.PkNotifyBean

/**
 * PK消息处理
 */
interface PkNotifyListener {
    fun onPkNotify(notifyBean: PkNotifyBean)

    fun onPkStop()
    fun onPkDetach()
}
