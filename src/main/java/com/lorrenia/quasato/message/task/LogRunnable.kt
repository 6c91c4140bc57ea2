/*
 * Runnable that opens a profile for a source with an event record built from the given name and
 * param. When a message id is given, it also reports that id to MessageTracker.
 */
package com.lorrenia.quasato.message.task

import android.content.Context
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.util.ProfileNavigator

class LogRunnable : CompositeRunnable {
    private val context: Context?
    private val source: String?
    private val eventName: String?
    private val eventParam: String?
    private val messageId: Int

    /**
     * Uses -1 as the message id, which turns off the tracker report in run.
     */
    constructor(context: Context?, source: String?, eventName: String?, eventParam: String?) : this(context, source, eventName, eventParam, -1)

    constructor(context: Context?, source: String?, eventName: String?, eventParam: String?, messageId: Int) {
        this.context = context
        this.source = source
        this.eventName = eventName
        this.eventParam = eventParam
        this.messageId = messageId
    }

    override fun run() {
        // Any sub-runnables run before the profile opens.
        super.run()
        val recordBean = LogRecordBean(eventName, eventParam, 0)
        ProfileNavigator.openProfile(context, source, recordBean)
        // -1 means no message; any other id, including 0, is reported.
        if (messageId != -1) {
            MessageTracker.report(messageId)
        }
    }
}
