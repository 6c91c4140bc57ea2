/*
 * Event object carrying a user's new VIP level as an immutable value.
 */
package com.lorrenia.quasato.user.model

class UserVipLevelUpdateEvent(val vipLevel: Int)
