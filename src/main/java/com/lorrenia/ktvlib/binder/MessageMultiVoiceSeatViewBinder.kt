package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.ktv.bean.MessageMultiVoiceSeatBean

/**
 * A room chat's line: a member took a seat.
 */
class MessageMultiVoiceSeatViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageMultiVoiceSeatBean>(context, fragment, R.string.party_room_play_seat)
