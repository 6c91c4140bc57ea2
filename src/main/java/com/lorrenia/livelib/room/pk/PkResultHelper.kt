package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.room.LiveWatchLogger

/** A PK's result as this room saw it: 1 won, 2 lost, 3 a draw; logged with the PK's values. */
object PkResultHelper {

    fun onPkResult(result: Int) {
        val values: MutableMap<String, Any?> = HashMap(LivePkManager.instance.getPkValueMap())
        values["result"] = result
        LiveWatchLogger.logEvent("live_entertainment", "pk_result", values)
    }
}
