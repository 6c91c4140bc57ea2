package com.lorrenia.livelib.bean

/**
 * The punishments that a PK's winner may choose.
 */
class LivePkPunishPropsResponse
