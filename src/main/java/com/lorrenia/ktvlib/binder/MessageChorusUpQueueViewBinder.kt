package com.lorrenia.ktvlib.binder

import android.content.Context
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.PartyFragment2
import com.lorrenia.quasato.ktv.bean.MessageChorusUpQueueBean

/**
 * A line of a room's chat: a member queued a song to sing as a duet.
 */
class MessageChorusUpQueueViewBinder(context: Context, fragment: PartyFragment2) :
    MessageUserLineViewBinder<MessageChorusUpQueueBean>(context, fragment, R.string.party_room_play_queued_up_chorus)
