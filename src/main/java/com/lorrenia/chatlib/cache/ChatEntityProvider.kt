/*
 * Looks up a user by id, or a group by id and type; either result may be null.
 */
package com.lorrenia.chatlib.cache

import com.lorrenia.quasato.SixFieldBean
import com.lorrenia.quasato.UserInfoEntity

interface ChatEntityProvider {
    fun getUser(userId: String): UserInfoEntity?
    fun getGroup(groupId: String, type: String): SixFieldBean?
}
