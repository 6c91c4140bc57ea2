/*
 * Sends analytics events for location requests under one event name, each tagged with the current
 * source read from the state manager.
 */
package com.lorrenia.quasato.publish.edit.location

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CollectionUtils

class LocationLogger {
    companion object {
        private const val EVENT_NAME = "update_recording_location"

        fun logRequest(obj: String) {
            EventLogger.getInstance().log(
                EVENT_NAME,
                "request",
                obj,
                StateManager.getInstance().getSource(),
                null
            )
        }

        /**
         * Uses the same "request" action as logRequest and differs only by the result map. A
         * failure appends its message, so msg "timeout" is recorded as "failed timeout".
         */
        fun logResult(obj: String, success: Boolean, msg: String) {
            EventLogger.getInstance().log(
                EVENT_NAME,
                "request",
                obj,
                StateManager.getInstance().getSource(),
                CollectionUtils.newMap(
                    "result", if (success) "success" else "failed ${msg}"
                )
            )
        }
    }
}
