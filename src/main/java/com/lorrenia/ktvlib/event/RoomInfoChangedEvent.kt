/*
 * Carries a Long id, an optional RoomBean and an Int type; room may be null.
 */
package com.lorrenia.ktvlib.event

import com.lorrenia.quasato.ktv.bean.RoomBean

data class RoomInfoChangedEvent(@JvmField val id: Long, @JvmField val room: RoomBean?, @JvmField val type: Int) {
    companion object
}
