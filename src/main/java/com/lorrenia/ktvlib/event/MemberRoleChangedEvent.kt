/*
 * A data class carrying one RoomBean.RoomUserModel, compared by that user value.
 */
package com.lorrenia.ktvlib.event

import com.lorrenia.quasato.ktv.bean.RoomBean

data class MemberRoleChangedEvent(val userBean: RoomBean.RoomUserModel)
