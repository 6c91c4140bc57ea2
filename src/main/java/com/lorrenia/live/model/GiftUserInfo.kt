package com.lorrenia.live.model

import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * A user that a gift can go to in a room with seats: the seat ([seatIndex], 0 the host's) and the user.
 */
class GiftUserInfo(val seatIndex: Int, val user: BaseUserModel)
