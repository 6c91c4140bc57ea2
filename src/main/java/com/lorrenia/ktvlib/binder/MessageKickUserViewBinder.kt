package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.online.bean.MessageKickUserBean

/**
 * A line of a room's chat: a member was put out of the room.
 */
class MessageKickUserViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageKickUserBean>(context, fragment, R.string.party_room_play_kicked)
