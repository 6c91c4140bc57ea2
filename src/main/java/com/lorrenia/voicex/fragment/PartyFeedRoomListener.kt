/*
 * Called on a feed room card tap; BaseRoomFeedFragment then opens that room.
 */
package com.lorrenia.voicex.fragment

import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean

interface PartyFeedRoomListener {
    fun onFeedRoomClick(bean: PartyFeedRoomBean)
}
