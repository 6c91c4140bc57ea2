package com.lorrenia.quasato.growth.purse

/**
 * Cash Reward 赚钱收到的Event
 */
data class PurseDialogEvent(val task: TaskDialogBean)
