package com.lorrenia.livelib.bean

/**
 * The punishment that a PK's winner chooses.
 */
class LivePkPunishPropsChooseRequest
