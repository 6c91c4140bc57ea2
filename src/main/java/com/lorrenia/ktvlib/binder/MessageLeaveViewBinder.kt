package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.bean.MessageLeaveBean

/**
 * A line of a room's chat: a member left the room.
 */
class MessageLeaveViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageLeaveBean>(context, fragment, R.string.party_room_play_left)
