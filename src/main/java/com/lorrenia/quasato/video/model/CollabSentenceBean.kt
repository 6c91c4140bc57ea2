package com.lorrenia.quasato.video.model

import java.io.Serializable

/**
 * A sentence of a collab song: from [startTimeMs] to [endMs] of the song, sung by [role] (a
 * singer's part, or 3: both together). The recorder sets its partner's volume by it, and the video
 * recorder hands the sentences to the engine.
 */
class CollabSentenceBean(val startTimeMs: Long, val endMs: Long, val role: Int) : Serializable
