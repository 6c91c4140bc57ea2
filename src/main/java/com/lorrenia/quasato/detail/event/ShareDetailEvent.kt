package com.lorrenia.quasato.detail.event

/** Posted after a share was reported; [payload] says what was shared. */
class ShareDetailEvent(val payload: String)
