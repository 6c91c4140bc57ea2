package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.ktv.bean.MessageGiveUpBean

/**
 * A line of a room's chat: the singer gave up the song.
 */
class MessageGiveUpViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageGiveUpBean>(context, fragment, R.string.party_room_play_give_up)
