package com.lorrenia.quasato.share.model

/**
 * A recording was shared; needUpdate asks the page (the activity with hash ownerHash) to reload
 * the recording's share count.
 */
class ShareRecordingResultEvent(
    @JvmField val needUpdate: Boolean?,
    @JvmField val recordingId: String?,
    @JvmField val ownerHash: Int
)
