package com.lorrenia.quasato.growth.purse

/**
 * Cash Reward 赚钱收到的Event
 */
data class PurseTaskEvent(val task: PurseTaskType)
