/*
 * Callback that receives an updated user or group entity; ChatInfoCache turns each into an event
 * on RxBus.
 */
package com.lorrenia.chatlib.cache

import com.lorrenia.quasato.SixFieldBean
import com.lorrenia.quasato.UserInfoEntity

interface ChatEntityListener {
    fun onUserUpdated(user: UserInfoEntity?)
    fun onGroupUpdated(group: SixFieldBean?)
}
