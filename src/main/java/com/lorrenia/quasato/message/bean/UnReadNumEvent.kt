package com.lorrenia.quasato.message.bean

import com.lorrenia.quasato.general.bean.UnReadNumModel

/**
 * Posted by UnReadNumManager after each fetch of the unread counts: the total for the
 * notification tab badge, the counts it came from, and whether the badge shows the number.
 */
data class UnReadNumEvent(val unreadMessageCount: Int, val model: UnReadNumModel?, val numEnable: Boolean)
