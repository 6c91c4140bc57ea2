package com.lorrenia.recorder.recorderlib

import android.content.Context
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.framework.log.EventLogger

/**
 * Where the record flow goes between its pages.
 */
object RecorderNavigator {

    /**
     * The record page closed without a recording going on to the edit page: the topic that it was
     * opened for is dropped and the close is logged.
     */
    @JvmStatic
    fun onRecordPageClosed(context: Context?) {
        BaseRecordManager.release()
        EventLogger.getInstance().logEvent("recording", "close")
    }
}
