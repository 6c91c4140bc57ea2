package com.lorrenia.quasato.common.hivelog

import com.lorrenia.framework.database.DaoProvider

/**
 * The job that sends the log records kept in the LOGS table; it has work while rows wait there.
 */
class LogRecordTask private constructor() {

    /** Whether log rows are waiting to be sent. */
    fun needsUpload(): Boolean {
        return try {
            DaoProvider.instance.getDaoSession().logsDao.count() > 0
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private val INSTANCE = LogRecordTask()

        @JvmStatic
        fun getInstance(): LogRecordTask = INSTANCE
    }
}
