/*
 * Data class carrying a mutable lock flag, compared by that flag's value.
 */
package com.lorrenia.voicex.event

data class RoomLockStateEvent(var isLock: Boolean) {
}
