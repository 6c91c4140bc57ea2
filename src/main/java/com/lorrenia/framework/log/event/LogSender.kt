/*
 * Passes category, action and attributes to the EventLogger singleton, through either its logEvent
 * path or its logEventImmediately path.
 */
package com.lorrenia.framework.log.event

import com.lorrenia.framework.log.EventLogger

object LogSender {

    fun sendEvent(category: String?, action: String?, attributes: Map<String, Any>) {
        EventLogger.getInstance().logEvent(category, action, attributes)
    }

    fun sendEventImmediately(category: String?, action: String?, attributes: Map<String, Any>) {
        EventLogger.getInstance().logEventImmediately(category, action, attributes)
    }

}
