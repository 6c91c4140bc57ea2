/*
 * Contract for starting the lock-screen service, toggling the feature and showing the locker on
 * demand.
 */
package com.lorrenia.quasato.locker

import android.content.Context

interface LockerController {

    fun startLockScreenService()

    /**
     * 是否启动功能
     */
    fun setLockerEnabled(enabled: Boolean)

    fun isLockerEnabled(): Boolean

    /*
    * 由外部主动召唤锁屏显示
    * */
    fun showLocker(context: Context)
}
