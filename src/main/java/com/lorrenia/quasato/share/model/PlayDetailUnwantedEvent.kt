package com.lorrenia.quasato.share.model

/**
 * The user marked the recording [recordingId] as unwanted from the play detail's share panel and the
 * server took it: the play detail page moves on from it.
 */
class PlayDetailUnwantedEvent(val recordingId: String?)
