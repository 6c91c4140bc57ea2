package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.bean.MessageJoinBean

/**
 * A line of a room's chat: a member came into the room.
 */
class MessageJoinViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageJoinBean>(context, fragment, R.string.party_room_play_newjoin)
