package com.lorrenia.quasato.online.event

/**
 * A room member to mention ("@name") in the message being written; isDanmu when the message is
 * to go out as a danmaku.
 */
class MentionEvent @JvmOverloads constructor(
    val uid: Long,
    val nickName: String?,
    val isDanmu: Boolean = false
)
