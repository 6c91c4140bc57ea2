/*
 * Subclasses PartyFeedRoomBean without adding members, giving admin-list rooms their own type.
 */
package com.lorrenia.voicex.bean

import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean

class AdminOfRoomBean : PartyFeedRoomBean() {
}
