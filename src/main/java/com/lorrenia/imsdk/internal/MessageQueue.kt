package com.lorrenia.imsdk.internal

/**
 * The message-queue topics of the signed-in user: the server publishes missives and controls for
 * a user to that user's two topics, and takes outgoing missives on OUTBOX.
 */
internal object MessageQueue {

    const val OUTBOX = "im/outbox"

    @Volatile
    private var myselfId: Long = 0L

    fun setMyselfId(id: Long) {
        myselfId = id
    }

    fun missiveTopic(): String = "im/missive/$myselfId"

    fun controlTopic(): String = "im/control/$myselfId"
}
