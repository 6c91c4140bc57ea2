/*
 * Limits how often each connect type is shown per day. For every type it stores the last show time
 * and that day's show count in AppPreferences, under a key prefix followed by the type.
 * pickUnshownConnect reads these to choose the first eligible connect in list order.
 * markConnectShown must be called after a connect is shown so the next pick sees the updated
 * values.
 */
package com.lorrenia.quasato.trend.dialog

import android.text.TextUtils
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.trend.bean.TrendConnect

object TrendConnectHelper {

    /**
     * Both prefixes are followed by connect.type to form one key per type.
     */
    const val CONNECT_LASTTIME = "connect_show_time_"
    const val CONNECT_TIMES = "connect_show_counts_"


    // Returns the first typed connect not shown today yet or still below its daily show limit.
    fun pickUnshownConnect(connectList : List<TrendConnect>): TrendConnect?{
        val now = System.currentTimeMillis()
        connectList.forEach { connect ->
            if(TextUtils.isEmpty(connect.type)){
                return@forEach
            }
            val lastTime = AppPreferences.instance.preferences.getLong(CONNECT_LASTTIME + connect.type, 0)
            val times = AppPreferences.instance.preferences.getInt(CONNECT_TIMES + connect.type, 0)
            // A connect qualifies if its last show was not today, which includes never shown
            // (stored time 0), or if today's count is below showNum. For example, showNum 2 with 2
            // shows today is skipped.
            if(!DateUtils2.isSameDay(lastTime,now)   || times< connect.showNum){
                return connect
            }
        }
        return null
    }

    fun markConnectShown(connect: TrendConnect?){
        // A null connect or a null type leaves the stored counts unchanged.
        connect?.type ?: return
        if(TextUtils.isEmpty(connect.type)){
            return
        }
        val show = System.currentTimeMillis()
        // 记录保存的是今天的统计数据，如果跨天则数据被清除, 要重新统计
        val lastTime = AppPreferences.instance.preferences.getLong(CONNECT_LASTTIME + connect.type, 0)
        val times = AppPreferences.instance.preferences.getInt(CONNECT_TIMES + connect.type, 0)
        // The count restarts at 1 on a new day; otherwise it adds one to today's count.
        val newTimes =  if(DateUtils2.isSameDay(show, lastTime)){
            //today
            times+1
        } else 1
        // The time and the count are written in two separate edits, each applied asynchronously.
        AppPreferences.instance.preferences.edit().putLong(CONNECT_LASTTIME + connect.type, show).apply()
        AppPreferences.instance.preferences.edit().putInt(CONNECT_TIMES + connect.type, newTimes).apply()

    }
}
