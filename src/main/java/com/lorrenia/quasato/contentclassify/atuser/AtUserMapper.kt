/*
 * Maps a user to a mention record, using its hash as numeric id and an empty name when the stage
 * name is null.
 */
package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.quasato.user.model.BaseUserModel

fun toAtUserRecord(user: BaseUserModel): AtUserRecordModel = AtUserRecordModel(
        user.hashCode().toLong(),
        user.userID,
        user.stageName ?: "",
        null,
        user.avatar)
