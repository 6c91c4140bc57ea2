/*
 * Declares the callbacks a stream engine can report through: readiness, code, status and error
 * changes, timeouts, retry counts, stream updates with a force flag, idle state and timing, stream
 * type changes, stop, finish and release.
 */
package com.lorrenia.livelib.room.sdk

interface StreamCallback {
    fun onReady()

    fun onCodeChanged(flag: Int)

    fun onTimeout()

    fun onFinish()

    fun onStatusChanged(
            code: Int,
            limit: Boolean,
            netqos: String?
    )

    fun onErrorWithMessage(
            code: Int,
            message: String?
    )

    fun onRetryCountChanged(retryCount: Int)

    fun onUpdateStream(
            liveId: Long?,
            streamType: String?,
            force: Boolean,
            retryNum: Int
    )

    fun onStop()

    fun onIdleChanged(idle: Boolean)

    fun onIdleTimeChanged(idle: Boolean, timeOut: Long)

    fun onStreamTypeChanged(streamType: String?)

    fun onRelease()
}
