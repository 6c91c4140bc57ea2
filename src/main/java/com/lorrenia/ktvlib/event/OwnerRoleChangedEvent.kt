package com.lorrenia.ktvlib.event

import com.lorrenia.quasato.ktv.bean.RoomBean

/**
 * 房主变更事件
 */
data class OwnerRoleChangedEvent(val userBean: RoomBean.RoomUserModel)
