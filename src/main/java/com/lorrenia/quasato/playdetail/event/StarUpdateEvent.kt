package com.lorrenia.quasato.playdetail.event

import com.lorrenia.quasato.general.bean.Recordings

/**
 * A recording's star (its top gift giver) changed after a gift.
 */
class StarUpdateEvent(val recordingId: String?, val star: Recordings.StarBean?)
