package com.lorrenia.quasato.user.model

/** Posted when a user's level changed. */
class UserLevelUpdateEvent(val userId: String?, val level: Int)
