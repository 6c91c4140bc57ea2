package com.lorrenia.quasato.general.bean

/**
 * A party room's cut-sing setting (how long a song may be sung, and whether the limit is on), sent
 * to the room's members as JSON.
 */
data class UserCutSingBean(var cutSingTime: Int = 0, var cutSingLimit: Int = 0)
