/*
 * Callback pair for a room action, given a URL and a follow flag, and then for its completion.
 */
package com.lorrenia.voicex.callback

interface RoomActionListener {
    fun onRoomAction(url: String, isFollow: Boolean)

    fun onRoomActionDone()
}
