package com.lorrenia.livelib.room.pk.event

/** A PK sticker's props package was downloaded ([success]) to [path]; [taskId] is the props' id. */
class PropsDownloadEvent(val taskId: Long, val success: Boolean, val path: String?)
